/*
 * Carries one evaluated chart data point as an immutable value. Series and label place the point,
 * value is its number, displayValue is its shown text and hyperlink is its link, all stored as
 * passed with no null checks.
 */
package com.brirenex.jasperreports.fusion.charts;

import net.sf.jasperreports.engine.JRPrintHyperlink;

/**
 * An evaluated chart dataset item: its series, label, value, display value and hyperlink.
 */
public class ChartDataItem
{
	private final String series;
	private final String label;
	private final Number value;
	private final String displayValue;
	private final JRPrintHyperlink hyperlink;

	public ChartDataItem(String series, String label, Number value, String displayValue, JRPrintHyperlink hyperlink)
	{
		this.series = series;
		this.label = label;
		this.value = value;
		this.displayValue = displayValue;
		this.hyperlink = hyperlink;
	}

	public String getSeries()
	{
		return series;
	}

	public String getLabel()
	{
		return label;
	}

	public Number getValue()
	{
		return value;
	}

	public String getDisplayValue()
	{
		return displayValue;
	}

	public JRPrintHyperlink getHyperlink()
	{
		return hyperlink;
	}
}
