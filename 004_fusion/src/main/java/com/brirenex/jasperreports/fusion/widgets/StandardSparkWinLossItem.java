/*
 * Describes one win/loss entry by two expressions, a result and a scoreless one, and reports edits
 * to them through its own lazily made property-change support. The copy constructor converts both
 * expressions through the object factory. The setters fire a change named by the PROPERTY_
 * constants, and clone copies the expressions and drops the listener support.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardSparkWinLossItem implements SparkWinLossItem, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_RESULT_EXPRESSION = "resultExpression";

	public static final String PROPERTY_SCORELESS_EXPRESSION = "scorelessExpression";

	private JRExpression resultExpression;
	
	private JRExpression scorelessExpression;
	
	/**
	 * This field is transient, so it is not serialized and comes back null after deserialization;
	 * getEventSupport then makes a new one.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	public StandardSparkWinLossItem()
	{
	}

	public StandardSparkWinLossItem(SparkWinLossItem item, JRBaseObjectFactory factory)
	{
		this.resultExpression = factory.getExpression(item.getResultExpression());
		this.scorelessExpression = factory.getExpression(item.getScorelessExpression());
	}

	@Override
	public JRExpression getResultExpression() {
		return resultExpression;
	}

	public void setResultExpression(JRExpression resultExpression) {
		Object old = this.resultExpression;
		this.resultExpression = resultExpression;
		getEventSupport().firePropertyChange(PROPERTY_RESULT_EXPRESSION, old, this.resultExpression);
	}

	@Override
	public JRExpression getScorelessExpression() {
		return scorelessExpression;
	}

	public void setScorelessExpression(JRExpression scorelessExpression) {
		Object old = this.scorelessExpression;
		this.scorelessExpression = scorelessExpression;
		getEventSupport().firePropertyChange(PROPERTY_SCORELESS_EXPRESSION, old, this.scorelessExpression);
	}

	public JRPropertyChangeSupport getEventSupport() 
	{
		// The lock keeps two threads from each creating a support object, which would lose the
		// listeners added to the first one.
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
			StandardSparkWinLossItem clone = (StandardSparkWinLossItem)super.clone();
			clone.resultExpression = JRCloneUtils.nullSafeClone(resultExpression);
			clone.scorelessExpression = JRCloneUtils.nullSafeClone(scorelessExpression);
			// Otherwise the clone would share the original's listeners. Leaving it null makes the
			// clone create its own support on first use.
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// Wraps the checked exception from Object.clone so that clone can keep its unchecked
			// signature.
			throw new JRRuntimeException(e);
		}
	}
}
