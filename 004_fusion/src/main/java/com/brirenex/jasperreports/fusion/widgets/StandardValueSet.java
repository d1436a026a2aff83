/*
 * Defines one entry of a value-set widget: a value expression, a label expression, a hyperlink and
 * a list of Fusion properties. The copy constructor turns a design-time set into a compiled one.
 * It converts the expressions and the hyperlink with the object factory and the properties with
 * FusionUtils.getCompiledProperties. Every setter and the add/remove property methods notify
 * listeners under the PROPERTY_ names. clone deep-copies every field except the listener support,
 * which it clears.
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

public class StandardValueSet implements ValueSet, Serializable, JRChangeEventsSupport {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This field is transient and getEventSupport makes it lazily, so a deserialized or cloned set
	 * starts with none and builds one on its first change.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";
	
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	
	public static final String PROPERTY_HYPERLINK = "hyperlink";
	
	public static final String PROPERTY_PROPERTIES = "properties";
	
	private JRExpression valueExpression;
	
	private JRExpression labelExpression;
	
	private JRHyperlink hyperlink;
	
	private List<FusionProperty> properties;
	
	public StandardValueSet()
	{
		this.properties = new ArrayList<FusionProperty>();
	}
	
	public StandardValueSet(ValueSet set, JRBaseObjectFactory factory)
	{
		this.valueExpression = factory.getExpression(set.getValueExpression());
		this.labelExpression = factory.getExpression(set.getLabelExpression());
		this.hyperlink = factory.getHyperlink(set.getHyperlink());
		this.properties = FusionUtils.getCompiledProperties(set.getProperties(), factory);
	}

	public JRPropertyChangeSupport getEventSupport() {
		// Synchronizing on this makes sure only one support object is created, even if two threads
		// change the set at the same time.
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}

	@Override
	public JRExpression getValueExpression() {
		return valueExpression;
	}
	
	public void setValueExpression(JRExpression valueExpression) {
		Object old = this.valueExpression;
		this.valueExpression = valueExpression;
		getEventSupport().firePropertyChange(PROPERTY_VALUE_EXPRESSION, old, this.valueExpression);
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
	public JRHyperlink getHyperlink() {
		return hyperlink;
	}
	
	public void setHyperlink(JRHyperlink hyperlink) {
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}

	@Override
	public List<FusionProperty> getProperties() {
		return properties;
	}

	public void addProperty(FusionProperty property)
	{
		properties.add(property);
		// The event carries the index of the new element, size minus one after the add: an empty
		// list gives index 0.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROPERTIES, property, properties.size() - 1);
	}
	
	public void removeProperty(FusionProperty property)
	{
		// Removal uses the first equal element. An absent property is silently ignored, and no
		// event fires.
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES, property, idx);
		}
	}

	@Override
	public Object clone() 
	{
		try
		{
			StandardValueSet clone = (StandardValueSet)super.clone();
			clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
			clone.labelExpression = JRCloneUtils.nullSafeClone(labelExpression);
			// The hyperlink is cloned too, so editing the clone's hyperlink does not touch the
			// original's.
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			clone.properties = JRCloneUtils.cloneList(properties);
			// Cleared so the clone does not share listeners with the set it was copied from.
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
