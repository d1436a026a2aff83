/*
 * Mutable, serializable design-time contributor made of a name and an ordered property list. Its
 * setters and its add and remove methods fire change events through a JRPropertyChangeSupport that
 * is created on first use. The copy constructor turns each source property into a
 * StandardChartSeriesProperty through the object factory, and clone deep-copies the property list.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardChartSeriesContributor implements ChartSeriesContributor, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient and created on demand, so it is null after deserialization, and after clone until
	 * getEventSupport is called.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_CONTRIBUTOR_PROPERTIES = "contributorProperties";
	
	private String name;
	private List<ChartSeriesProperty> properties;
	
	public StandardChartSeriesContributor()
	{
		this.properties = new ArrayList<>();
	}

	public StandardChartSeriesContributor(ChartSeriesContributor seriesContributor, JRBaseObjectFactory baseFactory)
	{
		this.name = seriesContributor.getName();
		
		List<ChartSeriesProperty> contributorProperties = seriesContributor.getContributorProperties();
		// Sized to the source list; a null source list gives an empty list, not null.
		this.properties = new ArrayList<>(contributorProperties == null ? 0 : contributorProperties.size());
		if (contributorProperties != null)
		{
			for (ChartSeriesProperty contributorProperty : contributorProperties)
			{
				StandardChartSeriesProperty property = new StandardChartSeriesProperty(
						contributorProperty, baseFactory);
				this.properties.add(property);
			}
		}
	}
	
	public void setName(String name)
	{
		Object old = this.name;
		this.name = name;
		getEventSupport().firePropertyChange(PROPERTY_NAME, old, this.name);
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	public void addContributorProperty(ChartSeriesProperty property)
	{
		properties.add(property);
		// The event index is the position of the element just appended, which is the new size
		// minus one.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CONTRIBUTOR_PROPERTIES, property, properties.size() - 1);
	}
	
	public void removeContributorProperty(ChartSeriesProperty property)
	{
		int idx = properties.indexOf(property);
		// Removing a property that is not in the list fires no event. indexOf matches with equals,
		// and only the first match is removed.
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CONTRIBUTOR_PROPERTIES, property, idx);
		}
	}
	
	@Override
	public List<ChartSeriesProperty> getContributorProperties()
	{
		// Returns the live list; changes made through it fire no events.
		return properties;
	}

	@Override
	public Object clone() 
	{
		try 
		{
			StandardChartSeriesContributor clone = (StandardChartSeriesContributor) super.clone();
			// The list is cloned so the copy does not share property objects with the original.
			// The event support is dropped so that listeners of the original are not notified of
			// changes to the clone.
			clone.properties = JRCloneUtils.cloneList(properties);
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e) 
		{
			throw new JRRuntimeException(e);
		}
	}

	@Override
	public JRPropertyChangeSupport getEventSupport() 
	{
		// Synchronized so that concurrent first calls create only one support object.
		synchronized (this)
		{
			if (eventSupport == null) 
			{
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}

}
