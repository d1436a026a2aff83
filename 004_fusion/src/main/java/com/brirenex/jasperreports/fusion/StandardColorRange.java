/*
 * Design-time color range holding min, max and label expressions plus a color, with each setter
 * reporting its change through a lazily created JRPropertyChangeSupport. The copy constructor
 * builds a compiled copy by passing each expression through a JRBaseObjectFactory. clone instead
 * deep-copies the expressions and drops the listener support, so the copy starts with no
 * listeners. Both paths reuse the same Color reference rather than creating a new one.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Color;
import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardColorRange implements ColorRange, JRChangeEventsSupport, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Property names passed to firePropertyChange, so listeners can tell which field changed by
     * matching these strings.
     */
    public static final String PROPERTY_MIN_VALUE_EXPRESSION = "minValue";
    public static final String PROPERTY_MAX_VALUE_EXPRESSION = "maxValue";
    public static final String PROPERTY_LABEL_EXPRESSION = "label";
    public static final String PROPERTY_COLOR = "color";

    /**
     * Transient, so it is left out of serialization; getEventSupport rebuilds it on first use
     * after deserialization or cloning.
     */
    private transient JRPropertyChangeSupport eventSupport;

    private JRExpression minValueExpression;
    private JRExpression maxValueExpression;
    private JRExpression labelExpression;
    private Color color;

    public StandardColorRange() {
    }

    /**
     * Copies another ColorRange for the compiled report: factory.getExpression maps each source
     * expression to the factory's counterpart, and the color reference is copied directly.
     */
    public StandardColorRange(ColorRange colorRange, JRBaseObjectFactory factory)
    {
            this.minValueExpression = factory.getExpression(colorRange.getMinValueExpression());
            this.maxValueExpression = factory.getExpression(colorRange.getMaxValueExpression());
            this.labelExpression = factory.getExpression(colorRange.getLabelExpression());
            this.color = colorRange.getColor();
    }

    @Override
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        // The old value is read before the assignment so listeners receive both the previous and
        // the new color.
        Object old = this.color;
        this.color = color;
        getEventSupport().firePropertyChange(PROPERTY_COLOR, old, this.color);
    }

    @Override
    public JRPropertyChangeSupport getEventSupport() {
        // Locking on this makes concurrent first calls create a single support object instead of
        // each making its own.
        synchronized (this) {
            if (eventSupport == null) {
                eventSupport = new JRPropertyChangeSupport(this);
            }
        }
        return eventSupport;
    }

    @Override
    public JRExpression getMinValueExpression() {
        return minValueExpression;
    }

    public void setMinValueExpression(JRExpression minValueExpression) {
        Object old = this.minValueExpression;
        this.minValueExpression = minValueExpression;
        getEventSupport().firePropertyChange(PROPERTY_MIN_VALUE_EXPRESSION, old,
                this.minValueExpression);
    }

    @Override
    public JRExpression getMaxValueExpression() {
        return maxValueExpression;
    }

    public void setMaxValueExpression(JRExpression maxValueExpression) {
        Object old = this.maxValueExpression;
        this.maxValueExpression = maxValueExpression;
        getEventSupport().firePropertyChange(PROPERTY_MAX_VALUE_EXPRESSION, old,
                this.maxValueExpression);
    }

    @Override
    public JRExpression getLabelExpression() {
        return labelExpression;
    }

    public void setLabelExpression(JRExpression labelExpression) {
        Object old = this.labelExpression;
        this.labelExpression = labelExpression;
        getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION, old,
                this.labelExpression);
    }

    @Override
    public Object clone() {
        try {
            StandardColorRange clone = (StandardColorRange) super.clone();
            // Clearing the support keeps the clone from sharing the original's listeners; it is
            // recreated lazily when first needed.
            clone.eventSupport = null;

            // nullSafeClone keeps an unset expression as null in the copy and clones a set one, so
            // editing the copy leaves this range's expressions unchanged.
            clone.minValueExpression = JRCloneUtils.nullSafeClone(
                    this.minValueExpression);
            clone.maxValueExpression = JRCloneUtils.nullSafeClone(
                    this.maxValueExpression);
            clone.labelExpression = JRCloneUtils.nullSafeClone(
                    this.labelExpression);
            return clone;
        } catch (CloneNotSupportedException e) {
            // The checked exception is wrapped in the unchecked JRRuntimeException so clone can be
            // called without a throws clause.
            throw new JRRuntimeException(e);
        }
    }
}
