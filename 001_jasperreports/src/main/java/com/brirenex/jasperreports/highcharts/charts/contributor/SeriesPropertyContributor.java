/*
 * Copies every contributor property onto the current series. Each property is evaluated against
 * the input data, converted with HighChartsUtils.getConvertedPropertyValue and stored in the
 * series properties under its own name. Nothing is done for individual items.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.data.DataProperties;
import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;

import java.util.List;

public class SeriesPropertyContributor implements SeriesContributorService
{

	private final ChartSeriesContributor contributor;
	
	public SeriesPropertyContributor(SeriesContributorContext context)
	{
		this.contributor = context.getChartContributor();
	}

	@Override
	public void contributeToSeries(SeriesContributorInputData inputData, SeriesContributorChartData chartData)
	{
		List<ChartSeriesProperty> properties = contributor.getContributorProperties();
		// A null or empty list is a no-op, so the series properties are not touched.
		if (properties == null || properties.isEmpty())
		{
			return;
		}
		
		DataSeries series = chartData.getCurrentSeries();
		DataProperties itemProperties = series.getSeriesProperties();
		// Properties are written in list order, so when a name repeats, the last one's value wins.
		for (ChartSeriesProperty property : properties)
		{
			Object propertyValue = inputData.evaluateContributorProperty(property);
			itemProperties.setProperty(property.getName(), 
					HighChartsUtils.getConvertedPropertyValue(propertyValue));
		}
	}

	/**
	 * No item-level work; this contributor acts only on the series.
	 */
	@Override
	public void contributeToSeriesItem(SeriesContributorInputData inputData, SeriesContributorChartData chartData)
	{
	}

}
