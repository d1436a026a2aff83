/*
 * Mutable, serializable contributor property made of a name, a value type that defaults to
 * CONSTANT, a string value and an expression. Each setter stores the new value and then fires a
 * property change event with the old and new values, through event support created on first use.
 * The copy constructor copies the plain fields directly and gets the expression through the object
 * factory. clone copies the expression and drops the event support.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardChartSeriesProperty implements ChartSeriesProperty, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_VALUE_TYPE = "valueType";
	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";
	
	private String name;
	private ChartSeriesPropertyValueType valueType;
	private String value;
	private JRExpression valueExpression;
	
	/**
	 * Transient and created on demand, so it is null after deserialization and right after clone.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public StandardChartSeriesProperty()
	{
		// The type defaults to CONSTANT; this constructor leaves the name, value and expression
		// null.
		this.valueType = ChartSeriesPropertyValueType.CONSTANT;
	}

	public StandardChartSeriesProperty(ChartSeriesProperty property, JRBaseObjectFactory baseFactory)
	{
		this.name = property.getName();
		this.valueType = property.getValueType();
		this.value = property.getValue();
		// The expression is obtained through the factory instead of being shared, matching the way
		// the contributor's copy constructor copies its properties.
		this.valueExpression = baseFactory.getExpression(property.getValueExpression());
	}
	
	public void setName(String name)
	{
		Object old = this.name;
		this.name = name;
		// The event fires after the assignment, so a listener that reads the object already sees
		// the new value.
		getEventSupport().firePropertyChange(PROPERTY_NAME, old, this.name);
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	public void setValueType(ChartSeriesPropertyValueType valueType)
	{
		Object old = this.valueType;
		this.valueType = valueType;
		getEventSupport().firePropertyChange(PROPERTY_VALUE_TYPE, old, this.valueType);
	}
	
	@Override
	public ChartSeriesPropertyValueType getValueType()
	{
		return valueType;
	}
	
	public void setValue(String value)
	{
		Object old = this.value;
		this.value = value;
		getEventSupport().firePropertyChange(PROPERTY_VALUE, old, this.value);
	}

	@Override
	public String getValue()
	{
		return value;
	}

	public void setValueExpression(JRExpression valueExpression)
	{
		Object old = this.valueExpression;
		this.valueExpression = valueExpression;
		getEventSupport().firePropertyChange(PROPERTY_VALUE_EXPRESSION, old, this.valueExpression);
	}
	
	@Override
	public JRExpression getValueExpression()
	{
		return valueExpression;
	}
	
	@Override
	public Object clone() 
	{
		try 
		{
			StandardChartSeriesProperty clone = (StandardChartSeriesProperty) super.clone();
			// The expression is cloned when it is not null so the copies do not share it; the
			// name, value and type are immutable and stay shared from super.clone.
			clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
			// Cleared so the clone creates its own event support on first use.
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
