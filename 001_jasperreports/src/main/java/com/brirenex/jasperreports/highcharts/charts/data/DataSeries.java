/*
 * A named, identified chart series holding items and series-level properties.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.util.List;

public interface DataSeries
{
	String getName();

	String getSeriesId();
	
	List<SeriesItem> getItems();

	DataProperties getSeriesProperties();
}
