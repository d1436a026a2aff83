/*
 * Receives chart-level settings, each registered under a string key.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

public interface SeriesContributorElementData
{

	void addChartSetting(String setting, PrintChartSetting printChartSetting);

}
