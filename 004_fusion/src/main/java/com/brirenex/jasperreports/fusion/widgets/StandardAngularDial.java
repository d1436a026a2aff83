/*
 * Holds one dial of an angular gauge: a value expression, a hyperlink and a list of dial
 * properties. The no-argument constructor makes an empty, editable dial whose setters and list
 * changes fire change events. The copying constructor builds a compiled dial by passing each part
 * through the object factory. Cloning copies each part deeply and leaves the clone without
 * listener support.
 */
package com.brirenex.jasperreports.fusion.widgets;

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

public class StandardAngularDial implements AngularDial, Serializable, JRChangeEventsSupport
{

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";
	public static final String PROPERTY_DIAL_PROPERTIES = "dialProperties";
	
	private JRExpression valueExpression;
	
	private JRHyperlink hyperlink;
	
	private List<FusionProperty> properties;
	
	/**
	 * Created on first use by getEventSupport, and transient, so after deserialization or cloning
	 * it is null until asked for again.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public StandardAngularDial()
	{
		properties = new ArrayList<FusionProperty>();
	}
	
	/**
	 * Each part is passed through the factory; eventSupport stays null until a setter or list
	 * change needs it.
	 */
	public StandardAngularDial(AngularDial dial, JRBaseObjectFactory factory)
	{
		valueExpression = factory.getExpression(dial.getValueExpression());
		
		hyperlink = factory.getHyperlink(dial.getHyperlink());
		
		properties = FusionUtils.getCompiledProperties(dial.getDialProperties(), factory);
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
	public JRExpression getValueExpression() 
	{
		return valueExpression;
	}
	
	public void setValueExpression(JRExpression valueExpression) 
	{
		Object old = this.valueExpression;
		this.valueExpression = valueExpression;
		getEventSupport().firePropertyChange(PROPERTY_VALUE_EXPRESSION, old, this.valueExpression);
	}

	@Override
	public List<FusionProperty> getDialProperties() 
	{
		return properties;
	}

	public void addDialProperty(FusionProperty property) 
	{
		properties.add(property);
		// The reported index is the new last position, e.g. 2 when the list grows from 2 to 3
		// entries.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_DIAL_PROPERTIES, property, properties.size() - 1);
	}

	public void removeDialProperty(FusionProperty property) 
	{
		// Only the first equal property is removed; if none is present, nothing changes and no
		// event fires.
		int idx = properties.indexOf(property);
		if(idx >=0 )
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_DIAL_PROPERTIES, property, idx);
		}
	}
	
	@Override
	public JRPropertyChangeSupport getEventSupport()
	{
		// Synchronizing the lazy creation stops two threads from each building their own support
		// object.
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
		try
		{
			StandardAngularDial clone = (StandardAngularDial) super.clone();
			clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			clone.properties = JRCloneUtils.cloneList(properties);
			// Clearing this makes the clone build its own support, so its listeners are kept apart
			// from the original's.
			clone.eventSupport = null;
			
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
