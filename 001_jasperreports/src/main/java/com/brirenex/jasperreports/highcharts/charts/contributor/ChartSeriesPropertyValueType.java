/*
 * Lists the kinds of source a series property value can come from. Each kind has the display name
 * that getName returns.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import net.sf.jasperreports.engine.type.NamedEnum;

public enum ChartSeriesPropertyValueType implements NamedEnum
{
	CONSTANT("Constant"),
	BUCKET("Bucket"),
	MEASURE("Measure"),
	EXPRESSION("Expression");

	private static final long serialVersionUID = 10200L;

	private final String name;
	
	private ChartSeriesPropertyValueType(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
}
