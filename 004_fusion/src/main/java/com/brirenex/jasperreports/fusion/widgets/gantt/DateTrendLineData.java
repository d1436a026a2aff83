/*
 * Adds a start and an end date to the label, zone flag and color kept by BaseTrendLineData. Both
 * dates are stored as passed, with no check that start comes before end.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.BaseTrendLineData;

import java.awt.Color;
import java.util.Date;

/**
 * A gantt trend line or zone between two dates.
 */
public class DateTrendLineData extends BaseTrendLineData
{
	private Date start;
	private Date end;

	public DateTrendLineData(Date start, Date end, String label, boolean trendZone, Color color)
	{
		super(label, trendZone, color);
		this.start = start;
		this.end = end;
	}

	public Date getStart()
	{
		return start;
	}

	public Date getEnd()
	{
		return end;
	}
}
