/*
 * Read-only view of a chart's category lists and data series.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.util.List;

public interface ChartData
{
	List<String> getXCategories();

	List<String> getYCategories();
	
	List<DataSeries> getSeries();
}
