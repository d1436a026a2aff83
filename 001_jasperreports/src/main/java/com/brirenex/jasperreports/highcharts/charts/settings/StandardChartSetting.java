/*
 * Holds one named chart setting from the report design together with its ordered list of chart
 * properties. clone gives the copy its own list of cloned properties, so changing a filled copy
 * leaves the design untouched.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import com.brirenex.jasperreports.highcharts.ChartProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * A named chart setting with its properties in the order the JRXML gives them.
 */
public class StandardChartSetting implements ChartSetting, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private List<ChartProperty> properties;

	public StandardChartSetting()
	{
		// The no-argument constructor starts with an empty list so addChartProperty can be called
		// at once; the other constructor keeps whatever list it is given, even null.
		properties = new ArrayList<ChartProperty>();
	}

	public StandardChartSetting(String name, List<ChartProperty> properties)
	{
		this.name = name;
		// The list is kept as passed, not copied, so the caller and this setting share it.
		this.properties = properties;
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
	public List<ChartProperty> getProperties()
	{
		return properties;
	}

	public void addChartProperty(ChartProperty property)
	{
		properties.add(property);
	}

	@Override
	public Object clone()
	{
		try
		{
			StandardChartSetting clone = (StandardChartSetting) super.clone();
			// The copy gets a new list of cloned properties, so adding to or editing the copy's
			// properties does not reach the original.
			clone.properties = JRCloneUtils.cloneList(properties);
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
