/*
 * Holds property values in an array whose slots come from a DataPropertyNames object, which may be
 * shared.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.io.Serializable;
import java.util.Set;

public class DataPropertyValues implements DataProperties, Serializable
{
	private static final long serialVersionUID = 1L;

	private final DataPropertyNames propertyNames;
	private Object[] values;

	public DataPropertyValues(DataPropertyNames propertyNames)
	{
		this.propertyNames = propertyNames;
	}

	@Override
	public Set<String> getPropertyNames()
	{
		return propertyNames.getPropertyNames();
	}
	
	@Override
	public Object getPropertyValue(String name)
	{
		int propertyIdx = propertyNames.propertyIndex(name, false);
		if (propertyIdx < 0)
		{
			return null;
		}
		
		// The names object may know names added after this array was last sized, so an index past
		// the end means no value.
		if (values != null && propertyIdx < values.length)
		{
			return values[propertyIdx];
		}
		
		return null;
	}

	@Override
	public void setProperty(String name, Object value)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("Property name cannot be null");
		}
		
		int idx = propertyNames.propertyIndex(name, true);
		if (values == null || idx >= values.length)
		{
			int propertiesCount = propertyNames.getPropertyCount();
			// Grows to the full name count, which covers an index just handed out: with 2 slots
			// and new name c at index 2, the count is 3, so there are 3 slots and both old values
			// are copied.
			int newSize = idx > propertiesCount ? idx : propertiesCount;
			
			Object[] newValues = new Object[newSize];
			if (values != null)
			{
				System.arraycopy(values, 0, newValues, 0, values.length);
			}
			values = newValues;
		}
		
		values[idx] = value;
	}
}
