package com.brirenex.jasperreports.fusion;

import java.awt.Color;

/**
 * Mutable holder for one trend line. The no-argument constructor leaves label and color null and
 * trendZone false.
 */
public class BaseTrendLineData
{

	private String label;
	private boolean trendZone;
	private Color color;

	public BaseTrendLineData()
	{
	}
	
	public BaseTrendLineData(String label, boolean trendZone, Color color)
	{
		this.label = label;
		this.trendZone = trendZone;
		this.color = color;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * @return the trendZone
	 */
	public boolean isTrendZone()
	{
		return trendZone;
	}

	/**
	 * @param trendZone the trendZone to set
	 */
	public void setTrendZone(boolean trendZone)
	{
		this.trendZone = trendZone;
	}

	/**
	 * @return the color
	 */
	public Color getColor()
	{
		return color;
	}

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}

}
