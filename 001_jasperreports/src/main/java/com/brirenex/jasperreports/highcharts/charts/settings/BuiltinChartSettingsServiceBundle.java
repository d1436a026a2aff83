/*
 * Maps setting service names to the built-in singleton services. getChartSettingService compares
 * the name with nine fixed strings and returns the matching instance, or null.
 * getChartSettingsServicesNames lists only default and _jrhc_chart_data, while the other seven are
 * found only by direct lookup.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import com.brirenex.jasperreports.highcharts.charts.services.ChartHyperlinkSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.ChartSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.DefaultChartSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.DualPieSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.GaugeSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.MapSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.SeriesItemHyperlinkSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.TreemapSettingService;
import com.brirenex.jasperreports.highcharts.charts.services.YAxisSettingService;

public class BuiltinChartSettingsServiceBundle implements ChartSettingServiceBundle
{

	@Override
	public String[] getChartSettingsServicesNames()
	{
		// A caller that enumerates this array will not see the hyperlink, yAxis, dual pie,
		// treemap, gauge or map services, although getChartSettingService resolves them.
		return new String[] 
		{
			"default",
			"_jrhc_chart_data"
		};
	}

	@Override
	public ChartSettingService getChartSettingService(String chartSettingServiceName)
	{
		if ("default".equals(chartSettingServiceName))
		{
			return DefaultChartSettingService.instance();
		}
		
		if ("_jrhc_chart_data".equals(chartSettingServiceName))
		{
			return  ChartDataSettingService.instance();
		}
		
		if ("_jrhc_chart_hyperlink".equals(chartSettingServiceName))
		{
			return ChartHyperlinkSettingService.instance();
		}
		
		if ("_jrhc_item_hyperlink".equals(chartSettingServiceName))
		{
			return SeriesItemHyperlinkSettingService.instance();
		}
		
		if ("yAxis".equals(chartSettingServiceName))
		{
			return YAxisSettingService.instance();
		}
		
		if ("_jrhc_dual_pie".equals(chartSettingServiceName))
		{
			return DualPieSettingService.instance();
		}
		
		if ("_jrhc_treemap".equals(chartSettingServiceName))
		{
			return TreemapSettingService.instance();
		}
		
		if ("_jrhc_gauge".equals(chartSettingServiceName))
		{
			return GaugeSettingService.instance();
		}
		
		if ("_jrhc_map".equals(chartSettingServiceName))
		{
			return MapSettingService.instance();
		}
		
		// An unknown name gives null rather than an exception, so callers must check the result.
		return null;
	}

}
