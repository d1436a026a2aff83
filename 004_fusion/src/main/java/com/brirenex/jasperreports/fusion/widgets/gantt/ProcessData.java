/*
 * Holds one evaluated process of the Gantt chart: its id, display label, print hyperlink and
 * property map, all final and set once in the constructor.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class ProcessData
{

	private final String id;
	private final String label;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> properties;

	/**
	 * References are stored as passed, so the caller's properties map is shared with this object,
	 * not copied.
	 */
	public ProcessData(
			String id,
			String label,
			JRPrintHyperlink hyperlink,
			Map<String, Object> properties
			)
	{
		this.id = id;
		this.label = label;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the hyperlink
	 */
	public JRPrintHyperlink getHyperlink()
	{
		return hyperlink;
	}

	/**
	 * @return the properties
	 */
	public Map<String, Object> getProperties()
	{
		return properties;
	}

}
