/*
 * Design-time trend line definition holding a zone flag, a color, and start, end and label
 * expressions, with each setter firing a property change through lazily created support. The copy
 * constructor converts the expressions through a JRBaseObjectFactory for the compiled report.
 * clone deep-copies the expressions and leaves listener support unset. Unlike StandardColorRange
 * it does not declare JRChangeEventsSupport, though it exposes getEventSupport with the same lazy
 * pattern.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Color;
import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardTrendLine implements TrendLine, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Names used in the change events fired by the setters below.
	 */
	public static final String PROPERTY_TREND_ZONE = "trendZone";
	public static final String PROPERTY_COLOR = "color";
	public static final String PROPERTY_START_VALUE_EXPRESSION = "startValueExpression";
	public static final String PROPERTY_END_VALUE_EXPRESSION = "endValueExpression";
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";

	private boolean trendZone;
	private Color color;

	private JRExpression startValueExpression;
	private JRExpression endValueExpression;
	private JRExpression labelExpression;

	/**
	 * Not serialized; getEventSupport creates it again when next needed.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public StandardTrendLine() {
	}

	/**
	 * Copies a TrendLine for compilation: the flag and color are taken as they are, and each
	 * expression is replaced by the factory's version of it.
	 */
	public StandardTrendLine(TrendLine trendLine, JRBaseObjectFactory boFactory) {
		this.trendZone = trendLine.isTrendZone();
		this.color = trendLine.getColor();
		this.startValueExpression = boFactory.getExpression(trendLine
				.getStartValueExpression());
		this.endValueExpression = boFactory.getExpression(trendLine
				.getEndValueExpression());
		this.labelExpression = boFactory.getExpression(trendLine
				.getLabelExpression());
	}

	@Override
	public Object clone() {
		try {
			StandardTrendLine clone = (StandardTrendLine) super.clone();

			clone.startValueExpression = JRCloneUtils
					.nullSafeClone(this.startValueExpression);
			clone.endValueExpression = JRCloneUtils
					.nullSafeClone(this.endValueExpression);
			clone.labelExpression = JRCloneUtils
					.nullSafeClone(this.labelExpression);
			// Cleared so the copy builds its own support and does not notify the original's
			// listeners.
			clone.eventSupport = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			// Rethrown as JRRuntimeException so callers of clone do not have to handle a checked
			// exception.
			throw new JRRuntimeException(e);
		}
	}

	@Override
	public boolean isTrendZone() {
		return trendZone;
	}

	public void setTrendZone(boolean trendZone) {
		// The boolean form of firePropertyChange is used here; like the other setters it passes
		// the old value captured before the assignment.
		boolean old = this.trendZone;
		this.trendZone = trendZone;
		getEventSupport().firePropertyChange(PROPERTY_TREND_ZONE, old,
				this.trendZone);
	}

	@Override
	public JRExpression getStartValueExpression() {
		return startValueExpression;
	}

	public void setStartValueExpression(JRExpression startValueExpression) {
		Object old = this.startValueExpression;
		this.startValueExpression = startValueExpression;
		getEventSupport().firePropertyChange(PROPERTY_START_VALUE_EXPRESSION,
				old, this.startValueExpression);
	}

	@Override
	public JRExpression getEndValueExpression() {
		return endValueExpression;
	}

	public void setEndValueExpression(JRExpression endValueExpression) {
		Object old = this.endValueExpression;
		this.endValueExpression = endValueExpression;
		getEventSupport().firePropertyChange(PROPERTY_END_VALUE_EXPRESSION,
				old, this.endValueExpression);
	}

	@Override
	public JRExpression getLabelExpression() {
		return this.labelExpression;
	}

	public void setLabelExpression(JRExpression labelExpression) {
		Object old = this.labelExpression;
		this.labelExpression = labelExpression;
		getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION, old,
				this.labelExpression);
	}

	public JRPropertyChangeSupport getEventSupport() {
		// Synchronizing on this means two threads calling a setter for the first time still end up
		// with one shared support instance.
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}

		return eventSupport;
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

}
