/*
 * Holds one evaluated milestone: its date, a task id, a print hyperlink and its property map, all
 * final and set once in the constructor.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.Date;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class MilestoneData
{

	private final Date date;
	private final String taskId;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> properties;

	/**
	 * Arguments are stored as given, without copies or null checks.
	 */
	public MilestoneData(Date date, String taskId, JRPrintHyperlink hyperlink, Map<String, Object> properties)
	{
		this.date = date;
		this.taskId = taskId;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}

	/**
	 * @return the date
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * @return the taskId
	 */
	public String getTaskId()
	{
		return taskId;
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
