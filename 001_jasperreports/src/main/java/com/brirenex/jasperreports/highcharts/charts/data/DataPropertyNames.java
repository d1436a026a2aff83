package com.brirenex.jasperreports.highcharts.charts.data;

import java.util.Set;

/**
 * Maps property names to property indices.
 */
public interface DataPropertyNames
{
	/**
	 * Names known to this object, each with an index below getPropertyCount().
	 */
	Set<String> getPropertyNames();
	
	/**
	 * Known names have indices from 0 up to this count minus one.
	 */
	int getPropertyCount();
	
	/**
	 * Returns the index of the given property name.
	 * <p>
	 * If the index is negative or greater than or equal to <code>getPropertyCount()</code>,
	 * the property name is not known by this object.
	 * </p>
	 * 
	 * @param name the property name
	 * @param add if true, the property name is assigned an index if it doesn't have one
	 * @return the index of the property
	 */
	int propertyIndex(String name, boolean add);
}
