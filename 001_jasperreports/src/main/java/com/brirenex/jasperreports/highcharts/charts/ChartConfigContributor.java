package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.util.ChartDataSettingOutput;

/**
 * Interface to be implemented by contributors that want to add dynamic specific settings to the charts depending on the 
 * chart data.
 */
public interface ChartConfigContributor
{

	/**
	 * Contributes settings to a chart.
	 * 
	 * @param chartSettingContext {@link ChartSettingContext} object.
	 * @param dataSettingOutput {@link ChartDataSettingOutput} object that provides the data and the settings of the 
	 * chart.
	 */
	void contribute(ChartSettingContext chartSettingContext, ChartDataSettingOutput dataSettingOutput);

}
