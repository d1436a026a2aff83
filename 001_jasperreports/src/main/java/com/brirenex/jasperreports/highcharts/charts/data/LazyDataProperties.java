/*
 * Defers creating a property store until a value is set: reads ask the owner without creating and
 * return empty results, and writes ask it to create.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.util.Collections;
import java.util.Set;

public class LazyDataProperties implements DataProperties
{
	public interface PropertyOwner
	{
		/**
		 * With create false the owner may return null, meaning no properties exist yet; with true
		 * it must return a store, since setProperty calls it directly.
		 */
		DataProperties properties(boolean create);
	}
	
	private final PropertyOwner owner;
	
	public LazyDataProperties(PropertyOwner owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void setProperty(String name, Object value)
	{
		owner.properties(true).setProperty(name, value);
	}

	@Override
	public Set<String> getPropertyNames()
	{
		DataProperties properties = owner.properties(false);
		return properties == null ? Collections.<String>emptySet() : properties.getPropertyNames();
	}
	
	@Override
	public Object getPropertyValue(String name)
	{
		DataProperties properties = owner.properties(false);
		return properties == null ? null : properties.getPropertyValue(name);
	}
}
