/*
 * Supplies contributor names and creates the runtime service for a given name and context.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import java.util.List;

public interface SeriesContributorBundle
{

	List<String> getSeriesContributorNames();
	
	SeriesContributorService createSeriesContributorService(SeriesContributorContext context, String name);
	
}
