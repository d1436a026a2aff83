package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.awt.Color;

/**
 * A gantt legend entry: its label and color.
 */
public class LegendItemData
{
	private final String label;
	private final Color color;

	public LegendItemData(String label, Color color)
	{
		this.label = label;
		this.color = color;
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
