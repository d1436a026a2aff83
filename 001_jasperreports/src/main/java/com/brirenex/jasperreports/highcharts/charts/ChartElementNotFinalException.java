/*
 * A ChartException variant that ChartHtmlHandler catches, writing empty HTML instead of the chart.
 */
package com.brirenex.jasperreports.highcharts.charts;

public class ChartElementNotFinalException extends ChartException
{

	private static final long serialVersionUID = 1L;

	public ChartElementNotFinalException(String message)
	{
		super(message);
	}

	public ChartElementNotFinalException(String id, Object[] args)
	{
		super(id, args);
	}

}
