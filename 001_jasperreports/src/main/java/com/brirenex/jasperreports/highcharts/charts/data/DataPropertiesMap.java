/*
 * Stores chart properties by name in insertion order, backing the DataProperties interface with a
 * single map.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DataPropertiesMap implements DataProperties, Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * LinkedHashMap keeps names in the order they were first set, so getPropertyNames iterates in
	 * that order, and setting a name again keeps its position.
	 */
	private final Map<String, Object> properties;
	
	public DataPropertiesMap()
	{
		properties = new LinkedHashMap<String, Object>();
	}
	
	@Override
	public Set<String> getPropertyNames()
	{
		return properties.keySet();
	}

	@Override
	public Object getPropertyValue(String name)
	{
		return properties.get(name);
	}

	@Override
	public void setProperty(String name, Object value)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("Property name cannot be null");
		}
		
		properties.put(name, value);
	}
}
