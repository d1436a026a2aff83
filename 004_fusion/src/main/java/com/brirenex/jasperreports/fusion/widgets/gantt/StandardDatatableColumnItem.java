/*
 * Holds one column item of a chart datatable: a list of properties, a text expression and a
 * hyperlink. The setters and the add/remove methods change this state and then notify listeners
 * through a change-support object that is created lazily on first use. The second constructor
 * builds a compiled copy of another item through a JRBaseObjectFactory. clone makes a deep copy of
 * the three fields and gives the copy no listener support of its own.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardDatatableColumnItem implements DatatableColumnItem, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;
	
	private static final String PROPERTY_PROPERTIES = "properties";
	private static final String PROPERTY_TEXT_EXPRESSION = "textExpression";
	private static final String PROPERTY_HYPERLINK = "hyperlink";
	
	private List<FusionProperty> properties;
	private JRExpression textExpression;
	private JRHyperlink hyperlink;
	
	/**
	 * Transient, so it is not serialized; it is null after deserialization or cloning and is
	 * rebuilt by getEventSupport on first use.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public StandardDatatableColumnItem()
	{
		properties = new ArrayList<FusionProperty>();
	}

	/**
	 * Each part of the source item is passed through the factory, with properties compiled by
	 * FusionUtils, so this copy holds compiled forms rather than the source's objects;
	 * eventSupport stays null until a setter or getEventSupport needs it.
	 */
	public StandardDatatableColumnItem(DatatableColumnItem item, JRBaseObjectFactory factory)
	{
		properties = FusionUtils.getCompiledProperties(item.getProperties(), factory);
		textExpression = factory.getExpression(item.getTextExpression());
		hyperlink = factory.getHyperlink(item.getHyperlink());
	}

	@Override
	public JRPropertyChangeSupport getEventSupport()
	{
		// Creation is guarded by this object's lock so that two threads making the first call
		// cannot each create a support object, which would lose the listeners registered on the
		// one that gets overwritten.
		synchronized (this)
		{
			if (eventSupport == null)
			{
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		
		return eventSupport;
	}

	@Override
	public Object clone()
	{
		StandardDatatableColumnItem clone = null;
		try
		{
			clone = (StandardDatatableColumnItem)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
		
		clone.properties = JRCloneUtils.cloneList(properties);
		clone.textExpression = JRCloneUtils.nullSafeClone(textExpression);
		clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
		// Without this reset the clone would share the original's listener support, and events
		// fired on the clone would reach the original's listeners.
		clone.eventSupport = null;
		return clone;
	}

	@Override
	public JRExpression getTextExpression()
	{
		return textExpression;
	}
	
	public void setTextExpression(JRExpression textExpression)
	{
		Object old = this.textExpression;
		this.textExpression = textExpression;
		getEventSupport().firePropertyChange(PROPERTY_TEXT_EXPRESSION, old, this.textExpression);
	}

	@Override
	public JRHyperlink getHyperlink()
	{
		return hyperlink;
	}

	public void setHyperlink(JRHyperlink hyperlink)
	{
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}
	
	@Override
	public List<FusionProperty> getProperties()
	{
		return properties;
	}
	
	public void addProperty(FusionProperty property)
	{
		// getProperties returns this same list, so entries changed directly through it fire no
		// event; this method is the one that notifies listeners.
		properties.add(property);
		// The new element is appended, so its index is size minus one; for example, with two
		// properties already present the event reports index 2.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROPERTIES, property, properties.size() - 1);
	}
	
	public void removeProperty(FusionProperty property)
	{
		// indexOf matches by equals and finds only the first occurrence; if the property is
		// absent, nothing is removed and no event fires.
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES, property, idx);
		}
	}

}
