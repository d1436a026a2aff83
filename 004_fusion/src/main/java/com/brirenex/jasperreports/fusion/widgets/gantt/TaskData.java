/*
 * Holds the evaluated values of one Gantt task: ids, start and end dates, label, completion, group
 * flag, a print hyperlink and a property map. Every field is final and set once in the
 * constructor, and the class only exposes getters.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.Date;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class TaskData 
{

	private final String id;
	private final String processId;
	private final Date start;
	private final Date end;
	private final String label;
	private final Number percentComplete;
	private final boolean group;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> properties;
	
	
	/**
	 * Arguments are stored as given, so the Date objects and the property map are shared with the
	 * caller and changes made to them later show through the getters.
	 */
	public TaskData(String id, String processId, Date start, Date end,
			String label, Number percentComplete, boolean group, 
			JRPrintHyperlink hyperlink,
			Map<String, Object> properties) {
		super();
		this.id = id;
		this.processId = processId;
		this.start = start;
		this.end = end;
		this.label = label;
		this.percentComplete = percentComplete;
		this.group = group;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}


	public String getId() {
		return id;
	}


	public String getProcessId() {
		return processId;
	}


	public Date getStart() {
		return start;
	}


	public Date getEnd() {
		return end;
	}


	public Number getPercentComplete() {
		return percentComplete;
	}


	/**
	 * A primitive, so unlike the other values it cannot be null and defaults to whatever the
	 * caller passed.
	 */
	public boolean isGroup() {
		return group;
	}


	/**
	 * @return the hyperlink
	 */
	public JRPrintHyperlink getHyperlink() {
		return hyperlink;
	}


	public Map<String, Object> getProperties() {
		return properties;
	}


	public final String getLabel() {
		return label;
	}
	
}
