/*
 * Holds one named chart setting after fill: each property name is mapped to its evaluated value.
 * The default map keeps insertion order, so values come back in the order they were set.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filled chart setting. getPropertyValues returns the live map, in insertion order.
 */
public class StandardPrintChartSetting implements PrintChartSetting, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private Map<String, Object> propertyValues;

	public StandardPrintChartSetting()
	{
		// The name starts as null and can be set later with setName.
		this(null);
	}

	public StandardPrintChartSetting(String name)
	{
		// LinkedHashMap keeps properties in the order they are set.
		this(name, new LinkedHashMap<String, Object>());
	}

	public StandardPrintChartSetting(String name, Map<String, Object> propertyValues)
	{
		this.name = name;
		// The map is used as given, not copied, so later changes through either reference are seen
		// by both.
		this.propertyValues = propertyValues;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public Map<String, Object> getPropertyValues()
	{
		return propertyValues;
	}

	public void setPropertyValue(String name, Object value)
	{
		// Setting a name a second time replaces its earlier value while keeping its first position
		// in a LinkedHashMap.
		propertyValues.put(name, value);
	}
}
