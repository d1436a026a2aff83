/*
 * Emits a map entry for the mapSettingService whose data comes from the chart element's
 * _jrhc_mapDataName parameter, and requests the map script resource. The setting's own properties
 * are not read.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds configuration for map charts.
 */
public class MapSettingService implements ChartSettingService {

	private static final Log log = LogFactory.getLog(MapSettingService.class);

	public static final String NAME = "mapSettingService";

	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.map.service.js";

	/**
	 * Stateless shared instance returned by instance().
	 */
	private static final MapSettingService INSTANCE = new MapSettingService();
	
	public static MapSettingService instance() {
		return INSTANCE;
	}

	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting) {
		if (log.isDebugEnabled()) {
			log.debug("json map settings");
		}
		
		// The parameter must be a String or the cast throws. Its text is inserted as the raw JSON
		// value without quotes, and a null parameter writes the literal null.
		String mapdata = (String) context.getChartElement().getParameterValue("_jrhc_mapDataName");
		StringBuilder script = new StringBuilder();
		script.append(",\n");
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": ").append(mapdata).append("}");

		context.addScriptResource(SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}
}
