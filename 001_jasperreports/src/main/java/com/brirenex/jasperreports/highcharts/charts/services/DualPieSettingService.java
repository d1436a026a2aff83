/*
 * Emits a dual pie entry for the dualPieSettingService with an empty data object and requests the
 * dual pie script resource. The setting's own properties are not read.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DualPieSettingService implements ChartSettingService {

	private static final Log log = LogFactory.getLog(DualPieSettingService.class);

	public static final String NAME = "dualPieSettingService";
	public static final String PROPERTY_CHILD_COUNT = "_jrChildCount";

	protected static final String FUNCTION_SETUP = "JRDualPieSettingService.setupDualPie";
	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.dual.pie.service.js";

	/**
	 * Stateless shared instance returned by instance().
	 */
	private static final DualPieSettingService INSTANCE = new DualPieSettingService();

	public static DualPieSettingService instance() {
		return INSTANCE;
	}

	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting) {
		if (log.isDebugEnabled()) {
			log.debug("json dual pie settings");
		}

		StringBuilder script = new StringBuilder();
		script.append(",\n");
		// The leading comma separates this entry from earlier output. The empty data object is
		// still written, so the entry has the same service/data shape as the other services'
		// entries.
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": {}}");

		context.addScriptResource(SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}

}
