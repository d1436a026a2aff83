/*
 * Read side of contributor evaluation. It gives the multi-axis data source, the current node on
 * each axis and the current measure, and evaluates a contributor property to its runtime value.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import net.sf.jasperreports.engine.analytics.data.Axis;
import net.sf.jasperreports.engine.analytics.data.AxisLevelNode;
import net.sf.jasperreports.engine.analytics.data.Measure;
import net.sf.jasperreports.engine.analytics.data.MultiAxisDataSource;

public interface SeriesContributorInputData
{

	MultiAxisDataSource getDataSource();

	AxisLevelNode getCurrentNode(Axis axis);

	Measure getCurrentMeasure();
	
	Object evaluateContributorProperty(ChartSeriesProperty property);

}
