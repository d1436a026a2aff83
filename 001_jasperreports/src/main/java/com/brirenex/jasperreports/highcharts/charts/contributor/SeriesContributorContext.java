/*
 * Context passed to a contributor service when it is created: the fill context and the contributor
 * definition.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import net.sf.jasperreports.engine.component.FillContext;

public interface SeriesContributorContext
{

	FillContext getFillContext();
	
	ChartSeriesContributor getChartContributor();

}
