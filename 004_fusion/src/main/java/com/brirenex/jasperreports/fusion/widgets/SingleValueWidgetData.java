/*
 * Holds the data a single-value widget serialises: base properties and hyperlink, plus the value,
 * an optional target and optional color ranges. The two shorter constructors delegate to the full
 * one with a null target. The three-argument one also passes null color ranges.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRangeItem;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class SingleValueWidgetData extends AbstractWidgetData
{
	
	private final Number value;
	private final Number target;
	private final List<ColorRangeItem> colorRanges;

	public SingleValueWidgetData(Map<String, Object> properties, JRPrintHyperlink hyperlink,
			Number value, List<ColorRangeItem> colorRanges)
	{
		this(properties, hyperlink, value, null, colorRanges);
	}

	public SingleValueWidgetData(Map<String, Object> properties, JRPrintHyperlink hyperlink, Number value)
	{
		this(properties, hyperlink, value, null, null);
	}
	
	/**
	 * Stores the list reference as given, so later changes by the caller show through
	 * getColorRanges.
	 */
	public SingleValueWidgetData(Map<String, Object> properties, JRPrintHyperlink hyperlink,
			Number value, Number target, List<ColorRangeItem> colorRanges)
	{
		super(properties, hyperlink);
		this.value = value;
		this.target = target;
		this.colorRanges = colorRanges;
	}

	public Number getValue()
	{
		return value;
	}

	public List<ColorRangeItem> getColorRanges()
	{
		return colorRanges;
	}

	public Number getTarget()
	{
		return target;
	}

}
