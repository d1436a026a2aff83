/*
 * Holds one evaluated color range as an immutable value. Its bounds, label and color are set once
 * in the constructor, read back only through getters and never checked, so any of them may be
 * null.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Color;

/**
 * An evaluated color range: its bounds, label and color.
 */
public class ColorRangeItem
{
	private final Number minValue;
	private final Number maxValue;
	private final String label;
	private final Color color;

	public ColorRangeItem(Number minValue, Number maxValue, String label, Color color)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.label = label;
		this.color = color;
	}

	public Number getMinValue()
	{
		return minValue;
	}

	public Number getMaxValue()
	{
		return maxValue;
	}

	public String getLabel()
	{
		return label;
	}

	public Color getColor()
	{
		return color;
	}
}
