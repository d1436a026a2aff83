package com.brirenex.jasperreports.highcharts.charts.data;

import java.util.Set;

public interface DataProperties
{
	void setProperty(String name, Object value);
	
	/**
	 * Returns the names of the properties.
	 * <p>
	 * The set should be read-only.
	 * </p>
	 * 
	 * @return the names of the properties
	 */
	Set<String> getPropertyNames();
	
	/**
	 * Implementations in this package return null for a name that has no value.
	 */
	Object getPropertyValue(String name);
}
