/*
 * A filled chart setting, holding its name and its property values keyed by name.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import java.util.Map;

public interface PrintChartSetting
{

	String getName();

	Map<String, Object> getPropertyValues();

}
