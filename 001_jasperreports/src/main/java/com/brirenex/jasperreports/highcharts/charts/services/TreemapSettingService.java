/*
 * Emits the treemap chart-setting entry as a shared singleton service. When performed, it
 * registers the treemap script resource and appends a JSON object that names this service and
 * carries empty data. The entry starts with a comma, so it can only follow an entry already in the
 * script, such as the one the data service writes without a leading comma.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreemapSettingService implements ChartSettingService
{
	
	private static final Log log = LogFactory.getLog(TreemapSettingService.class);
	
	public static final String NAME = "treemapSettingService";

	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.treemap.service.js";

	private static final TreemapSettingService INSTANCE = new TreemapSettingService();
	
	public static TreemapSettingService instance()
	{
		return INSTANCE;
	}
	
	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting)
	{
		if (log.isDebugEnabled())
		{
			log.debug("json treemap settings");
		}

		StringBuilder script = new StringBuilder();
		script.append(",\n");
		// The data object is always empty, so this entry only tells the client side that the
		// treemap service applies.
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": {}}");
		
		context.addScriptResource(SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}
	
}
