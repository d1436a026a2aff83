/*
 * Holds one legend entry, made of a label expression and a color, and fires change events from its
 * setters through a lazily created support object. The copy constructor compiles the label through
 * a JRBaseObjectFactory and takes the color as it is. clone deep-copies the label expression and
 * leaves the copy without listener support.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.awt.Color;
import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardLegendItem implements LegendItem, Serializable, JRChangeEventsSupport
{

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	public static final String PROPERTY_COLOR = "color";
	
	private JRExpression labelExpression;
	private Color color;
	
	private transient JRPropertyChangeSupport eventSupport;

	public StandardLegendItem()
	{
	}

	public StandardLegendItem(LegendItem legendItem, JRBaseObjectFactory factory)
	{
		labelExpression = factory.getExpression(legendItem.getLabelExpression());
		// The Color object is shared rather than copied; java.awt.Color instances cannot be
		// modified, so this link cannot carry changes between copies.
		color = legendItem.getColor();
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
		getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION, old, this.labelExpression);
	}

	@Override
	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		Object old = this.color;
		this.color = color;
		getEventSupport().firePropertyChange(PROPERTY_COLOR, old, this.color);
	}

	@Override
	public Object clone()
	{
		StandardLegendItem clone = null;
		try
		{
			clone = (StandardLegendItem)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
		
		// The color is not cloned, for the same reason as in the copy constructor; only the
		// expression gets its own copy.
		clone.labelExpression = JRCloneUtils.nullSafeClone(labelExpression);
		// The reset keeps the clone from firing events to the original's listeners.
		clone.eventSupport = null;
		return clone;
	}

	@Override
	public JRPropertyChangeSupport getEventSupport()
	{
		// The lock keeps two threads calling at the same time from each creating a separate
		// support object.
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
