/*
 * Evaluated data table cell: its text, hyperlink and evaluated properties, all stored as passed
 * in.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class DatatableColumnDataItem
{
	
	private final String text;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> properties;
	
	public DatatableColumnDataItem(String text, JRPrintHyperlink hyperlink,
			Map<String, Object> properties)
	{
		this.text = text;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}

	public String getText()
	{
		return text;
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
