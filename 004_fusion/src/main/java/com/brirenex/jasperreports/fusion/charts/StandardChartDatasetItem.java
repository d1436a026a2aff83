/*
 * Holds the four expressions and the hyperlink of one chart dataset item and reports each change
 * to them as a property change event. Every setter captures the old value, assigns the new one and
 * fires through getEventSupport, which creates the event support lazily on first use. The copying
 * constructor builds an item from another through a JRBaseObjectFactory. clone deep-copies the
 * expressions and the hyperlink and gives the copy no event support, so listeners registered on
 * the original are never carried over to it.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardChartDatasetItem implements ChartDatasetItem, JRChangeEventsSupport, Serializable {
    private static final long serialVersionUID = 1L;
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	public static final String PROPERTY_SERIES_EXPRESSION = "seriesExpression";
	public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";
	public static final String PROPERTY_DISPLAY_VALUE_EXPRESSION = "displayValueExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";

    private JRExpression labelExpression;
	private JRExpression seriesExpression;
	private JRExpression valueExpression;
	private JRExpression displayValueExpression;
	private JRHyperlink hyperlink;
	
	/**
	 * Transient instance that is used to delegate all events fired by the
	 * dataset object.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public StandardChartDatasetItem() {
	}
	
	public StandardChartDatasetItem(ChartDatasetItem item, JRBaseObjectFactory factory)
	{
		this.seriesExpression = factory.getExpression(item.getSeriesExpression());
		this.labelExpression = factory.getExpression(item.getLabelExpression());
		this.valueExpression = factory.getExpression(item.getValueExpression());
		this.displayValueExpression = factory.getExpression(item.getDisplayValueExpression());
		this.hyperlink = factory.getHyperlink(item.getHyperlink());
	}
	

	@Override
	public JRExpression getLabelExpression() {
		return labelExpression;
	}

	/**
	 * Sets the label expression.
	 * 
	 * @param labelExpression the label expression
	 * @see #getLabelExpression()
	 */
	public void setLabelExpression(JRExpression labelExpression) {
		// The previous value is read before the assignment so the event carries both old and new.
		// JRPropertyChangeSupport is a java.beans.PropertyChangeSupport, so listeners get no event
		// when the two are equal and non-null.
		Object old = this.labelExpression;
		this.labelExpression = labelExpression;
		getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION,
				old, this.labelExpression);				
	}

	@Override
	public JRExpression getSeriesExpression() {
		return seriesExpression;
	}

	/**
	 * Sets the series expression.
	 * 
	 * @param seriesExpression the series expression
	 * @see #getSeriesExpression()
	 */
	public void setSeriesExpression(JRExpression seriesExpression) {
		Object old = this.seriesExpression;
		this.seriesExpression = seriesExpression;
		getEventSupport().firePropertyChange(PROPERTY_SERIES_EXPRESSION,
				old, this.seriesExpression);				
	}

	@Override
	public JRExpression getValueExpression() {
		return valueExpression;
	}

	/**
	 * Sets the value expression.
	 * 
	 * @param valueExpression the value expression.
	 * @see #getValueExpression()
	 */
	public void setValueExpression(JRExpression valueExpression) {
		Object old = this.valueExpression;
		this.valueExpression = valueExpression;
		getEventSupport().firePropertyChange(PROPERTY_VALUE_EXPRESSION,
				old, this.valueExpression);				
	}
	
	@Override
	public JRExpression getDisplayValueExpression() {
		return displayValueExpression;
	}
	
	/**
	 * Sets the display value expression.
	 * 
	 * @param displayValueExpression the display value expression.
	 * @see #getDisplayValueExpression()
	 */
	public void setDisplayValueExpression(JRExpression displayValueExpression) {
		Object old = this.displayValueExpression;
		this.displayValueExpression = displayValueExpression;
		getEventSupport().firePropertyChange(PROPERTY_DISPLAY_VALUE_EXPRESSION,
				old, this.displayValueExpression);				
	}

	@Override
	public Object clone() 
	{
		StandardChartDatasetItem clone;
		try
		{
			// super.clone copies fields shallowly, so the clone starts out sharing every
			// expression, the hyperlink and the event support with this item; the lines below
			// replace each of them.
			clone = (StandardChartDatasetItem) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
		
		// nullSafeClone keeps a null member as null and otherwise gives the clone its own copy, so
		// editing an expression of the clone leaves this item's expression unchanged.
		clone.labelExpression = JRCloneUtils.nullSafeClone(labelExpression);
		clone.seriesExpression = JRCloneUtils.nullSafeClone(seriesExpression);
		clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
		clone.displayValueExpression = JRCloneUtils.nullSafeClone(displayValueExpression);
		clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
		// Without this the clone would share this item's listener list, and its setters would
		// notify the original's listeners; the clone gets a fresh support on its first
		// getEventSupport call.
		clone.eventSupport = null;
		return clone;
	}


	/**
	 * Returns the dataset event support object.
	 * 
	 * @return the event support object
	 */
	public JRPropertyChangeSupport getEventSupport()
	{
		// The check and the creation run under the item's lock so that two threads calling at the
		// same moment cannot each create a support and lose listeners added to the other one. The
		// field is transient, so after deserialization it is null and is rebuilt here on demand.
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
	public JRHyperlink getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(JRHyperlink hyperlink) {
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK,
				old, this.hyperlink);	
	}
}
