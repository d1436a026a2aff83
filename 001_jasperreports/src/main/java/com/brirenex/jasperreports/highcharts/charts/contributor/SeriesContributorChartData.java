/*
 * Gives a contributor the series and item being built, and the element-level data where chart
 * settings are added.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;
import com.brirenex.jasperreports.highcharts.charts.data.SeriesItem;

public interface SeriesContributorChartData
{

	DataSeries getCurrentSeries();

	SeriesItem getCurrentSeriesItem();

	SeriesContributorElementData getElementData();

}
