/*
 * Hands out dense, zero-based indexes to property names in the order they are first registered, so
 * callers can keep values in arrays sized by getPropertyCount.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataPropertyNamesMap implements DataPropertyNames, Serializable
{
	private static final long serialVersionUID = 1L;
	
	private static final Log log = LogFactory.getLog(DataPropertyNamesMap.class);

	private final Map<String, Integer> indexes;

	public DataPropertyNamesMap()
	{
		indexes = new LinkedHashMap<String, Integer>();
	}
	
	@Override
	public Set<String> getPropertyNames()
	{
		return indexes.keySet();
	}
	
	@Override
	public int getPropertyCount()
	{
		return indexes.size();
	}
	
	@Override
	public int propertyIndex(String name, boolean add)
	{
		Integer index = indexes.get(name);
		if (index == null && add)
		{
			// The next index is the current size, so indexes stay 0 to count-1 with no gaps; for
			// example, with a and b present, c gets index 2.
			index = indexes.size();
			indexes.put(name, index);

			if (log.isDebugEnabled())
			{
				log.debug("added property " + name + " at " + index);
			}
		}
		
		return index == null ? -1 : index;
	}
}
