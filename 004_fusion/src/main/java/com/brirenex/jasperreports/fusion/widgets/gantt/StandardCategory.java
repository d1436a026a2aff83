/*
 * Holds one category entry made of a label expression, start and end expressions, a hyperlink and
 * a list of Fusion properties, and reports every change to registered listeners. It is either
 * built empty and filled through setters and addProperty, or built from another Category with a
 * JRBaseObjectFactory that compiles each part. Each mutator updates the field first and then fires
 * an event through a lazily created support object, which clone resets so copies start with no
 * listeners.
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

public class StandardCategory implements Category, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_START_EXPRESSION = "startExpression";
	public static final String PROPERTY_END_EXPRESSION = "endExpression";
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";

	private List<FusionProperty> properties;
	private JRExpression startExpression;
	private JRExpression endExpression;
	private JRExpression labelExpression;
	private JRHyperlink hyperlink;

	/**
	 * Transient, so it is null after deserialization and after clone; getEventSupport recreates it
	 * on first use.
	 */
	private transient JRPropertyChangeSupport eventSupport;


	/**
	 * Starts with an empty, mutable property list so addProperty can append at once; all
	 * expressions and the hyperlink stay null.
	 */
	public StandardCategory()
	{
		properties = new ArrayList<FusionProperty>();
	}

	/**
	 * Builds the compiled counterpart of another Category; the source must not be null, since its
	 * getters are called directly.
	 */
	public StandardCategory(Category category, JRBaseObjectFactory factory)
	{
		// collect compiled properties
		properties = FusionUtils.getCompiledProperties(category.getProperties(), factory);

		startExpression = factory.getExpression(category.getStartExpression());
		endExpression = factory.getExpression(category.getEndExpression());
		labelExpression = factory.getExpression(category.getLabelExpression());
		hyperlink = factory.getHyperlink(category.getHyperlink());

	}

	@Override
	public Object clone()
	{
		try
		{
			// super.clone copies field references, so each mutable field below is replaced to keep
			// the copy independent, and eventSupport is cleared so this object's listeners are not
			// carried over.
			StandardCategory clone = (StandardCategory)super.clone();
			clone.eventSupport = null;

			// cloneList gives the copy its own list with each property cloned, so adding to one
			// category's list leaves the other unchanged.
			clone.properties = JRCloneUtils.cloneList(properties);

			clone.startExpression = JRCloneUtils.nullSafeClone(
					this.startExpression);
			clone.endExpression = JRCloneUtils.nullSafeClone(
					this.endExpression);
			clone.labelExpression = JRCloneUtils.nullSafeClone(
					this.labelExpression);
			clone.hyperlink = JRCloneUtils.nullSafeClone(
					this.hyperlink);

			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}

	/**
	 * Creates the support object once, under this object's lock, so two threads cannot each
	 * install their own and lose listeners.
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
	public JRExpression getStartExpression()
	{
		return startExpression;
	}

	public void setStartExpression(JRExpression startExpression)
	{
		// The old value is read before the assignment so the event carries both; as with
		// java.beans.PropertyChangeSupport, no event fires when old and new are equal and
		// non-null.
		Object old = this.startExpression;
		this.startExpression = startExpression;
		getEventSupport().firePropertyChange(PROPERTY_START_EXPRESSION, old, this.startExpression);
	}

	@Override
	public JRExpression getEndExpression()
	{
		return endExpression;
	}

	public void setEndExpression(JRExpression endExpression)
	{
		Object old = this.endExpression;
		this.endExpression = endExpression;
		getEventSupport().firePropertyChange(PROPERTY_END_EXPRESSION,
				old, this.endExpression);
	}

	@Override
	public JRExpression getLabelExpression()
	{
		return labelExpression;
	}

	public void setLabelExpression(JRExpression labelExpression)
	{
		Object old = this.labelExpression;
		this.labelExpression = labelExpression;
		getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION,
				old, this.labelExpression);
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
		// Returns the live list; changes made through it fire no events, unlike addProperty and
		// removeProperty.
		return properties;
	}

	public void addProperty(FusionProperty property)
	{
		properties.add(property);
		// The index reported is the slot the element was appended at: with two properties present,
		// the new one lands at index 2 (size 3 minus 1).
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROPERTIES, property,
				properties.size() - 1);
	}

	public void removeProperty(FusionProperty property)
	{
		// indexOf matches by equals, so only the first equal entry is removed; if none matches,
		// the list is untouched and no event fires. The index is taken before removal so listeners
		// learn where the element sat.
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES,
					property, idx);
		}
	}
}
