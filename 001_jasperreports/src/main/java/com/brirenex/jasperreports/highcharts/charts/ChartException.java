/*
 * Runtime exception for chart errors that supplies its own message bundle name and key prefix, so
 * callers can pass a short id such as multi.axis.two.measures plus arguments instead of a full
 * key.
 */
package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.JRRuntimeException;

public class ChartException extends JRRuntimeException
{

	private static final long serialVersionUID = 1L;

	public ChartException(String id, Object[] args)
	{
		super(id, args);
	}

	public ChartException(String id, Object[] args, Throwable cause)
	{
		super(id, args, cause);
	}

	public ChartException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ChartException(String message)
	{
		super(message);
	}

	public ChartException(Throwable cause)
	{
		super(cause);
	}

	protected String getMessageBundleName()
	{
		return "jasperreports_highcharts_messages";
	}
	
	protected String getMessageKeyPrefix()
	{
		return "com.brirenex.jasperreports.highcharts.exception.";
	}

}
