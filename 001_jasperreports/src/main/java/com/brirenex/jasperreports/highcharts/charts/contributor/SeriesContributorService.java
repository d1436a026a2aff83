/*
 * Two hooks that a contributor implements: one acts on the current series and the other on the
 * current item in that series.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

/**
 * Runtime logic interface.
 */
public interface SeriesContributorService
{

	void contributeToSeries(SeriesContributorInputData inputData, SeriesContributorChartData chartData);

	void contributeToSeriesItem(SeriesContributorInputData inputData, SeriesContributorChartData chartData);

}
