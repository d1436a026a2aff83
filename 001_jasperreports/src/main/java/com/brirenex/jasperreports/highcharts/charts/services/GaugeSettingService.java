/*
 * Emits a gauge entry for the gaugeSettingService carrying only the chart type taken from the
 * context, and requests the gauge script resource. The setting's own properties are not used.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds configuration for gauge charts.
 */
public class GaugeSettingService implements ChartSettingService {

	private static final Log log = LogFactory.getLog(GaugeSettingService.class);

	public static final String NAME = "gaugeSettingService";

	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.gauge.service.js";

	/**
	 * Stateless shared instance returned by instance().
	 */
	private static final GaugeSettingService INSTANCE = new GaugeSettingService();
	
	public static GaugeSettingService instance() {
		return INSTANCE;
	}

	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting) {
		if (log.isDebugEnabled()) {
			log.debug("json gauge settings");
		}
		
		StringBuilder script = new StringBuilder();
		script.append(",\n");
		// The chart type is placed between quotes as given, so a type of gauge yields "data": {
		// "chartType": "gauge"}.
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": { \"chartType\": \"").append(context.getChartType()).append("\"}}");

		context.addScriptResource(SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}
}
