/*
 * Collects the settings produced for one chart in an insertion-ordered map keyed by name. The
 * constructor always registers two settings first, one holding the chart data and one holding
 * plain chart properties, so they come before anything contributors add. setChartData and
 * setChartProperty write into those two settings, while addChartSetting adds new entries or
 * replaces existing ones.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorElementData;
import com.brirenex.jasperreports.highcharts.charts.data.ChartData;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardPrintChartSetting;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChartDataOutput implements SeriesContributorElementData
{
	private StandardPrintChartSetting chartDataSetting;
	private StandardPrintChartSetting chartPropertiesSetting;
	private Map<String, PrintChartSetting> settings;
	
	public ChartDataOutput()
	{
		chartDataSetting = new StandardPrintChartSetting("_jrhc_chart_data");
		chartPropertiesSetting = new StandardPrintChartSetting("default");
		settings = new LinkedHashMap<String, PrintChartSetting>();
		
		settings.put("_jrChartData", chartDataSetting);
		settings.put("_jrChartDataProperties", chartPropertiesSetting);
	}
	
	public void setChartData(ChartData chartData)
	{
		chartDataSetting.setPropertyValue("chartData", chartData);
	}

	public void setChartProperty(String name, Object value)
	{
		chartPropertiesSetting.setPropertyValue(name, value);
	}
	
	@Override
	public void addChartSetting(String name, PrintChartSetting setting)
	{
		// A name that is already present replaces the earlier setting but keeps its original
		// position in the map order.
		settings.put(name, setting);
	}
	
	public Map<String, PrintChartSetting> getChartSettings()
	{
		return settings;
	}
}
