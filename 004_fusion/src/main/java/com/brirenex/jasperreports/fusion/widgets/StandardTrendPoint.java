/*
 * Models a trend marker on a widget: a color, start and end value expressions, a label expression
 * and a list of extra Fusion properties. The copy constructor turns a design trend point into a
 * compiled one. It converts each expression through the object factory and the properties through
 * FusionUtils.getCompiledProperties. Edits go through the setters and addProperty/removeProperty,
 * which fire change events through lazily created support. clone deep-copies the expressions and
 * the property list and leaves the clone without listeners.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardTrendPoint implements TrendPoint, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_COLOR = "color";
	
	public static final String PROPERTY_START_VALUE_EXPRESSION = "startValueExpression";
	
	public static final String PROPERTY_END_VALUE_EXPRESSION = "endValueExpression";
	
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	
	public static final String PROPERTY_PROPERTIES = "properties";
	
	/**
	 * The copy constructor and super.clone both copy this by reference, so both objects point to
	 * the same Color. java.awt.Color has no setters, so neither side can change it for the other.
	 */
	private Color color;
	
	private JRExpression startValueExpression;
	
	private JRExpression endValueExpression;
	
	private JRExpression labelExpression;
	
	/**
	 * The no-argument constructor starts this as an empty list, so addProperty works on a fresh
	 * instance.
	 */
	private List<FusionProperty> properties;
	
	private transient JRPropertyChangeSupport eventSupport;
	
	public StandardTrendPoint()
	{
		this.properties = new ArrayList<FusionProperty>();
	}

	public StandardTrendPoint(TrendPoint trendPoint, JRBaseObjectFactory factory)
	{
		this.color = trendPoint.getColor();
		this.startValueExpression = factory.getExpression(trendPoint.getStartValueExpression());
		this.endValueExpression = factory.getExpression(trendPoint.getEndValueExpression());
		this.labelExpression = factory.getExpression(trendPoint.getLabelExpression());
		this.properties = FusionUtils.getCompiledProperties(trendPoint.getProperties(), factory);
	}

	/**
	 * The support object is created on the first call, inside a lock on this object. The field is
	 * transient and clone clears it, so after deserialization or cloning it is null and gets
	 * rebuilt here.
	 */
	public JRPropertyChangeSupport getEventSupport() 
	{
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
	public List<FusionProperty> getProperties() {
		return properties;
	}

	public void addProperty(FusionProperty property)
	{
		properties.add(property);
		// Reports the slot the property landed in, which is the last one: with 3 properties
		// already present the event carries index 3.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROPERTIES, property, properties.size() - 1);
	}
	
	public void removeProperty(FusionProperty property)
	{
		// Finds the first entry equal to the argument. If there is none, nothing is removed and no
		// event fires; otherwise listeners receive the index the property had.
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES, property, idx);
		}
	}
	
	@Override
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		Object old = this.color;
		this.color = color;
		getEventSupport().firePropertyChange(PROPERTY_COLOR, old, this.color);
	}

	@Override
	public JRExpression getStartValueExpression() {
		return startValueExpression;
	}

	public void setStartValueExpression(JRExpression startValueExpression) {
		Object old = this.startValueExpression;
		this.startValueExpression = startValueExpression;
		getEventSupport().firePropertyChange(PROPERTY_START_VALUE_EXPRESSION, old, this.startValueExpression);
	}

	@Override
	public JRExpression getEndValueExpression() {
		return endValueExpression;
	}

	public void setEndValueExpression(JRExpression endValueExpression) {
		Object old = this.endValueExpression;
		this.endValueExpression = endValueExpression;
		getEventSupport().firePropertyChange(PROPERTY_END_VALUE_EXPRESSION, old, this.endValueExpression);
	}

	@Override
	public JRExpression getLabelExpression() {
		return labelExpression;
	}

	public void setLabelExpression(JRExpression labelExpression) {
		Object old = this.labelExpression;
		this.labelExpression = labelExpression;
		getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION, old, this.labelExpression);
	}
	
	@Override
	public Object clone() 
	{
		try
		{
			StandardTrendPoint clone = (StandardTrendPoint)super.clone();
			clone.startValueExpression = JRCloneUtils.nullSafeClone(startValueExpression);
			clone.endValueExpression = JRCloneUtils.nullSafeClone(endValueExpression);
			clone.labelExpression = JRCloneUtils.nullSafeClone(labelExpression);
			// cloneList builds a new list of cloned elements, so adding to the clone's properties
			// leaves the original's list untouched.
			clone.properties = JRCloneUtils.cloneList(properties);
			// A fresh clone has no listeners; its support is made on first use.
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
