/*
 * Maps a report chart type name to the chart API type name, using one of two injected maps chosen
 * by the multi series flag. Both maps must be set before lookups, and a name missing from the
 * chosen map yields null.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.Map;

public class ChartsApiTypeResolver
{

	private Map<String, String> singleSeriesChartTypes;
	private Map<String, String> multiSeriesChartTypes;
	
	public String getChartApiType(String jrChartType, boolean multiSeries)
	{
		if (multiSeries)
		{
			return multiSeriesChartTypes.get(jrChartType);
		}
		else
		{
			return singleSeriesChartTypes.get(jrChartType);
		}
	}

	public Map<String, String> getSingleSeriesChartTypes()
	{
		return singleSeriesChartTypes;
	}

	public void setSingleSeriesChartTypes(Map<String, String> singleSeriesChartTypes)
	{
		this.singleSeriesChartTypes = singleSeriesChartTypes;
	}

	public Map<String, String> getMultiSeriesChartTypes()
	{
		return multiSeriesChartTypes;
	}

	public void setMultiSeriesChartTypes(Map<String, String> multiSeriesChartTypes)
	{
		this.multiSeriesChartTypes = multiSeriesChartTypes;
	}
}
