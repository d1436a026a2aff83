/*
 * Builds one chart series: createItem appends items tied to this series, and the series acts as
 * the property owner for its own lazily created property map. A DataPropertyNamesMap is created
 * per series and exposed through getItemPropertyNames.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StandardDataSeries implements DataSeries, Serializable, LazyDataProperties.PropertyOwner
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<SeriesItem> items;
	private DataProperties properties;
	private DataPropertyNames itemPropertyNames;
	
	public StandardDataSeries()
	{
		items = new ArrayList<SeriesItem>();
		itemPropertyNames = new DataPropertyNamesMap();
	}

	public void setSeriesId(String id)
	{
		this.id = id;
	}
	
	@Override
	public String getSeriesId()
	{
		return id;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public List<SeriesItem> getItems()
	{
		return items;
	}

	public StandardSeriesItem createItem()
	{
		StandardSeriesItem item = new StandardSeriesItem(this); 
		items.add(item);
		return item;
	}

	@Override
	public DataProperties getSeriesProperties()
	{
		if (properties != null)
		{
			return properties;
		}
		
		// Until a property is set, each call returns a fresh lazy wrapper that reads through
		// properties(false); after the first set, the map itself is returned.
		return new LazyDataProperties(this);
	}

	@Override
	public DataProperties properties(boolean create)
	{
		// Only the first write creates the map; later writes and reads get the same instance.
		if (properties == null && create)
		{
			properties = new DataPropertiesMap();
		}
		
		return properties;
	}

	public DataPropertyNames getItemPropertyNames()
	{
		return itemPropertyNames;
	}

	@Override
	public String toString()
	{
		return "StandardDataSeries " + name + " (" + id + ")";
	}
}
