/*
 * Serializable request data for a chart type change: the target component's UUID as a string,
 * which the action parses, and the requested chart type name.
 */
package com.brirenex.jasperreports.highcharts.charts.actions;

import java.io.Serializable;

public class ChangeChartTypeData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String chartComponentUuid;
	private String chartType;

	public String getChartComponentUuid()
	{
		return chartComponentUuid;
	}

	public void setChartComponentUuid(String chartComponentUuid)
	{
		this.chartComponentUuid = chartComponentUuid;
	}

	public String getChartType()
	{
		return chartType;
	}

	public void setChartType(String chartType)
	{
		this.chartType = chartType;
	}
}
