/*
 * Copies every contributor property onto the current series item. Each property is evaluated
 * against the input data, converted with HighChartsUtils.getConvertedPropertyValue and stored
 * under its own name. Nothing is done at series level.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.data.DataProperties;
import com.brirenex.jasperreports.highcharts.charts.data.SeriesItem;

import java.util.List;

public class SeriesItemPropertyContributor implements SeriesContributorService
{

	private final ChartSeriesContributor contributor;
	
	public SeriesItemPropertyContributor(SeriesContributorContext context)
	{
		this.contributor = context.getChartContributor();
	}

	/**
	 * No series-level work; this contributor acts only on items.
	 */
	@Override
	public void contributeToSeries(SeriesContributorInputData inputData, SeriesContributorChartData chartData)
	{
	}

	@Override
	public void contributeToSeriesItem(SeriesContributorInputData inputData, SeriesContributorChartData chartData)
	{
		List<ChartSeriesProperty> properties = contributor.getContributorProperties();
		// A null or empty list is a no-op, so the item is not touched.
		if (properties == null || properties.isEmpty())
		{
			return;
		}
		
		SeriesItem seriesItem = chartData.getCurrentSeriesItem();
		DataProperties itemProperties = seriesItem.getItemProperties();
		
		// Properties are written in list order, so when a name repeats, the last one's value wins.
		for (ChartSeriesProperty property : properties)
		{
			Object propertyValue = inputData.evaluateContributorProperty(property);
			itemProperties.setProperty(property.getName(), 
					HighChartsUtils.getConvertedPropertyValue(propertyValue));
		}
	}

}
