package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.Date;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

/**
 * A gantt category: its time span, label, hyperlink and properties. Reports may build lists of
 * these for a category set's bulk categories expression.
 */
public class CategoryData
{
	private final Date start;
	private final Date end;
	private final String label;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> properties;

	public CategoryData(Date start, Date end, String label, JRPrintHyperlink hyperlink, Map<String, Object> properties)
	{
		this.start = start;
		this.end = end;
		this.label = label;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}

	public Date getStart()
	{
		return start;
	}

	public Date getEnd()
	{
		return end;
	}

	public String getLabel()
	{
		return label;
	}

	public JRPrintHyperlink getHyperlink()
	{
		return hyperlink;
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}
}
