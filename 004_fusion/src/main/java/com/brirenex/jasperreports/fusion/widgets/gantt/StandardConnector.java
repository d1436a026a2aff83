/*
 * Describes a connector through four expressions, a from-task id, a to-task id, a from-task
 * connect-start and a to-task connect-end, plus a list of Fusion properties. It can be edited
 * through setters and add or remove methods that each fire a change event, or built as a compiled
 * copy of another Connector through a JRBaseObjectFactory. clone copies the properties and
 * expressions and drops the listener support so the copy starts unobserved.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardConnector implements Connector, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_FROM_TASK_ID_EXPRESSION = "fromTaskIdExpression";
	public static final String PROPERTY_TO_TASK_ID_EXPRESSION = "toTaskIdExpression";
	public static final String PROPERTY_FROM_TASK_CONNECT_START_EXPRESSION = "fromTaskConnectStartExpression";
	public static final String PROPERTY_TO_TASK_CONNECT_END_EXPRESSION = "toTaskConnectEndExpression";

	private List<FusionProperty> properties;
	private JRExpression fromTaskIdExpression;
	private JRExpression toTaskIdExpression;
	private JRExpression fromTaskConnectStartExpression;
	private JRExpression toTaskConnectEndExpression;

	/**
	 * Transient: not serialized, and null again after deserialization or clone until
	 * getEventSupport recreates it.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	/**
	 * Only the property list is created; the four expressions stay null until their setters run.
	 */
	public StandardConnector()
	{
		this.properties = new ArrayList<FusionProperty>();
	}

	/**
	 * Reads every getter of the source, so the source connector must not be null; all four
	 * expressions are compiled by the same factory the properties use.
	 */
	public StandardConnector(Connector connector, JRBaseObjectFactory factory)
	{
		// collect compiled properties
		this.properties = FusionUtils.getCompiledProperties(connector.getProperties(), factory);

		this.fromTaskIdExpression = factory.getExpression(connector.getFromTaskIdExpression());
		this.toTaskIdExpression = factory.getExpression(connector.getToTaskIdExpression());
		this.fromTaskConnectStartExpression = factory.getExpression(connector.getFromTaskConnectStartExpression());
		this.toTaskConnectEndExpression = factory.getExpression(connector.getToTaskConnectEndExpression());
	}

	public JRPropertyChangeSupport getEventSupport()
	{
		// Synchronized so only one support object is installed even when listeners register from
		// several threads; the return outside the block reads the field already set.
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
	public JRExpression getFromTaskIdExpression()
	{
		return fromTaskIdExpression;
	}

	public void setFromTaskIdExpression(JRExpression fromTaskIdExpression)
	{
		// Capturing the old value before overwriting lets listeners compare both; equal non-null
		// old and new values produce no event, as in java.beans.PropertyChangeSupport.
		Object old = this.fromTaskIdExpression;
		this.fromTaskIdExpression = fromTaskIdExpression;
		getEventSupport().firePropertyChange(PROPERTY_FROM_TASK_ID_EXPRESSION,
				old, this.fromTaskIdExpression);
	}

	@Override
	public JRExpression getToTaskIdExpression()
	{
		return toTaskIdExpression;
	}

	public void setToTaskIdExpression(JRExpression toTaskIdExpression)
	{
		Object old = this.toTaskIdExpression;
		this.toTaskIdExpression = toTaskIdExpression;
		getEventSupport().firePropertyChange(PROPERTY_TO_TASK_ID_EXPRESSION,
				old, this.toTaskIdExpression);
	}

	@Override
	public JRExpression getFromTaskConnectStartExpression()
	{
		return fromTaskConnectStartExpression;
	}

	public void setFromTaskConnectStartExpression(
			JRExpression fromTaskConnectStartExpression)
	{
		// Same pattern as the other setters: assign first, then fire, so listeners see the updated
		// getter value.
		Object old = this.fromTaskConnectStartExpression;
		this.fromTaskConnectStartExpression = fromTaskConnectStartExpression;
		getEventSupport().firePropertyChange(PROPERTY_FROM_TASK_CONNECT_START_EXPRESSION,
				old, this.fromTaskConnectStartExpression);
	}

	@Override
	public JRExpression getToTaskConnectEndExpression()
	{
		return toTaskConnectEndExpression;
	}

	public void setToTaskConnectEndExpression(
			JRExpression toTaskConnectEndExpression)
	{
		Object old = this.toTaskConnectEndExpression;
		this.toTaskConnectEndExpression = toTaskConnectEndExpression;
		getEventSupport().firePropertyChange(PROPERTY_TO_TASK_CONNECT_END_EXPRESSION,
				old, this.toTaskConnectEndExpression);
	}

	@Override
	public List<FusionProperty> getProperties()
	{
		// Returns the backing list itself; modifications made through it are not reported to
		// listeners.
		return properties;
	}

	public void addProperty(FusionProperty property)
	{
		properties.add(property);
		// size() - 1 is read after the add, giving the new element's slot, for example 0 when the
		// list was empty.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROPERTIES, property,
				properties.size() - 1);
	}

	public void removeProperty(FusionProperty property)
	{
		// indexOf compares with equals: with a duplicate property only its first occurrence goes
		// per call, and an absent one changes nothing and fires nothing.
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES,
					property, idx);
		}
	}

	@Override
	public Object clone()
	{
		try
		{
			StandardConnector clone = (StandardConnector)super.clone();

			// Replaces the list reference super.clone shared with a list of cloned elements, so
			// edits on either connector stay separate.
			clone.properties = JRCloneUtils.cloneList(properties);
			clone.eventSupport = null;

			// nullSafeClone leaves a null expression null and clones the rest, so unset
			// expressions stay unset in the copy.
			clone.fromTaskIdExpression = JRCloneUtils.nullSafeClone(
					this.fromTaskIdExpression);
			clone.toTaskIdExpression = JRCloneUtils.nullSafeClone(
					this.toTaskIdExpression);
			clone.fromTaskConnectStartExpression = JRCloneUtils.nullSafeClone(
					this.fromTaskConnectStartExpression);
			clone.toTaskConnectEndExpression = JRCloneUtils.nullSafeClone(
					this.toTaskConnectEndExpression);

			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// The checked exception from super.clone is rethrown unchecked, keeping clone free of
			// a throws clause.
			throw new JRRuntimeException(e);
		}
	}

}
