/*
 * Turns a y-axis chart setting into a JSON entry for the client-side script. perform reads the
 * setting's property map and gets the required axis index from getAxisIndex. It then writes each
 * property that ChartPropertySetting accepts into a props array and registers the y-axis and
 * default script resources before appending the entry. The entry begins with a comma, so it must
 * follow an entry already in the script.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import java.util.Map;

import net.sf.jasperreports.engine.JRRuntimeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class YAxisSettingService implements ChartSettingService
{
	
	private static final Log log = LogFactory.getLog(YAxisSettingService.class);
	
	public static final String NAME = "yAxisSettingService";

	/**
	 * Property holding the y axis index.
	 */
	public static final String PROPERTY_AXIS_INDEX = "_jrAxisIndex";
	
	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.y.axis.service.js";

	private static final YAxisSettingService INSTANCE = new YAxisSettingService();
	
	public static YAxisSettingService instance()
	{
		return INSTANCE;
	}
	
	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting)
	{
		Map<String, Object> settingProperties = chartSetting.getPropertyValues();
		
		int axisIndex = getAxisIndex(settingProperties);

		if (log.isDebugEnabled())
		{
			log.debug("y axis settings for index " + axisIndex);
		}

		StringBuilder script = new StringBuilder();
		script.append(",\n");
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": { \"axisIndex\": ")
				.append(axisIndex).append(", \"props\": [");
		
		ChartPropertySetting propertySetting = new ChartPropertySetting(context);
		// Every entry goes through appendJsonProperty, including the axis index property itself,
		// and a comma is added only when that call reports it wrote something.
		for (Map.Entry<String, Object> entry : settingProperties.entrySet())
		{
			String name = entry.getKey();
			Object value = entry.getValue();
			
			if (propertySetting.appendJsonProperty(script, name, value))
			{
				script.append(",\n");
			}
		}

		// the trailing null follows the last appended comma
		script.append("null]}}");
		
		context.addScriptResource(SCRIPT_RESOURCE_KEY);
		context.addScriptResource("com.brirenex.jasperreports.highcharts.default.service.js");
		context.appendScript(script.toString());
	}
	
	/**
	 * Throws JRRuntimeException when the index is absent or is neither a Number nor a String.
	 * intValue truncates a Number such as 1.9 to 1, and a non-numeric String fails in
	 * Integer.parseInt with NumberFormatException.
	 */
	protected int getAxisIndex(Map<String, Object> settingProperties)
	{
		// retrieve the axis index
		Object axisIndexProp = settingProperties.get(PROPERTY_AXIS_INDEX);
		if (axisIndexProp == null)
		{
			throw new JRRuntimeException("No \"id\" property present in yAxis chart settings");
		}
		
		int axisIndex;
		if (axisIndexProp instanceof Number)
		{
			axisIndex = ((Number)axisIndexProp).intValue();
		}
		else if (axisIndexProp instanceof String)
		{
			axisIndex = Integer.parseInt((String) axisIndexProp);
		}
		else
		{
			throw new JRRuntimeException("Unsupported value type " + axisIndexProp.getClass().getName()
					+ " for axis index property");
		}

		return axisIndex;
	}
}
