/*
 * Immutable holder that passes the contributor definition and the fill context to the services a
 * bundle creates. Both are fixed at construction and returned as given, including null.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import net.sf.jasperreports.engine.component.FillContext;

public class StandardSeriesContributorContext implements SeriesContributorContext
{

	private final ChartSeriesContributor contributor;
	private final FillContext fillContext;
	
	public StandardSeriesContributorContext(ChartSeriesContributor contributor, FillContext fillContext)
	{
		this.contributor = contributor;
		this.fillContext = fillContext;
	}
	
	@Override
	public FillContext getFillContext()
	{
		return fillContext;
	}

	@Override
	public ChartSeriesContributor getChartContributor()
	{
		return contributor;
	}

}
