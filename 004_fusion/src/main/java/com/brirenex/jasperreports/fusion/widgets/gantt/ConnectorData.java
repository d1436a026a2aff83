/*
 * Evaluated gantt connector: the IDs of the two tasks, which end of each is linked, and evaluated
 * properties.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.Map;

public class ConnectorData
{
	
	private final String fromTaskId;
	private final String toTaskId;
	/**
	 * Tells whether the link leaves the source task at its start.
	 */
	private final boolean fromTaskConnectStart;
	/**
	 * Tells whether the link reaches the target task at its end.
	 */
	private final boolean toTaskConnectEnd;
	/**
	 * Stored as given; the getter returns this same map.
	 */
	private final Map<String, Object> properties;
	
	public ConnectorData(String fromTaskId, String toTaskId,
			boolean fromTaskConnectStart, boolean toTaskConnectEnd,
			Map<String, Object> properties)
	{
		this.fromTaskId = fromTaskId;
		this.toTaskId = toTaskId;
		this.fromTaskConnectStart = fromTaskConnectStart;
		this.toTaskConnectEnd = toTaskConnectEnd;
		this.properties = properties;
	}

	public String getFromTaskId()
	{
		return fromTaskId;
	}

	public String getToTaskId()
	{
		return toTaskId;
	}

	public boolean isFromTaskConnectStart()
	{
		return fromTaskConnectStart;
	}

	public boolean isToTaskConnectEnd()
	{
		return toTaskConnectEnd;
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}
	
}
