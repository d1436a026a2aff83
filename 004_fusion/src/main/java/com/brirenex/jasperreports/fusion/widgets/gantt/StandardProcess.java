/*
 * Models the report-definition side of a Gantt process row: an id expression, a label expression,
 * an optional hyperlink and a list of FusionProperty entries. Instances are either built empty and
 * filled through setters and addProperty, or converted from another GanttProcess with a
 * JRBaseObjectFactory. Each change is stored first and then announced through a lazily created
 * JRPropertyChangeSupport under the names in the PROPERTY_ constants. clone gives the copy its own
 * cloned members and no listeners.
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

public class StandardProcess implements GanttProcess, Serializable, JRChangeEventsSupport {

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_ID_EXPRESSION = "idExpression";
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";


	private List<FusionProperty> properties;

	private JRExpression idExpression;

	private JRExpression labelExpression;

	private JRHyperlink hyperlink;

	
	/**
	 * An empty list is needed here because addProperty appends without checking for null.
	 */
	public StandardProcess() {
		properties = new ArrayList<FusionProperty>();
	}

	/**
	 * Converts a process for the compiled report: properties go through FusionUtils with the
	 * factory, and the factory also converts both expressions and the hyperlink.
	 */
	public StandardProcess(GanttProcess process, JRBaseObjectFactory factory) {
		this.properties = FusionUtils.getCompiledProperties(process.getProperties(), factory);
		this.idExpression = factory.getExpression(process.getIdExpression());
		this.labelExpression = factory.getExpression(process.getLabelExpression());
		this.hyperlink = factory.getHyperlink(process.getHyperlink());
	}

	/**
	 * Not serialized; getEventSupport recreates it when it is found null.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	/**
	 * Creation is synchronized so concurrent first calls share one instance and no registered
	 * listener is lost.
	 */
	public JRPropertyChangeSupport getEventSupport() {
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}

	public Object clone() {
		try {
			StandardProcess clone = (StandardProcess) super.clone();
			clone.properties = JRCloneUtils.cloneList(properties);
			clone.idExpression = JRCloneUtils.nullSafeClone(idExpression);
			clone.labelExpression = JRCloneUtils.nullSafeClone(labelExpression);
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			// Without this the copy would share the original's support object and fire its events
			// with the original as source.
			clone.eventSupport = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new JRRuntimeException(e);
		}
	}


	public JRExpression getIdExpression() {
		return idExpression;
	}

	public void setIdExpression(JRExpression idExpression) {
		// Reading the old value before assignment lets the event report what was replaced.
		Object old = this.idExpression;
		this.idExpression = idExpression;
		getEventSupport().firePropertyChange(PROPERTY_ID_EXPRESSION, old, this.idExpression);
	}

	public JRExpression getLabelExpression() {
		return labelExpression;
	}

	public void setLabelExpression(JRExpression labelExpression) {
		Object old = this.labelExpression;
		this.labelExpression = labelExpression;
		getEventSupport().firePropertyChange(PROPERTY_LABEL_EXPRESSION, old, this.labelExpression);
	}

	public JRHyperlink getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(JRHyperlink hyperlink) {
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}

	public List<FusionProperty> getProperties() {
		return properties;
	}
	
	/**
	 * After the append, size() - 1 is the new entry's index, so one entry already present gives
	 * index 1.
	 */
	public void addProperty(FusionProperty property) {
		properties.add(property);

		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_PROPERTIES, property, properties.size() - 1);
	}
	
	/**
	 * Only the first entry equal to the argument is removed, and an event fires only when a match
	 * was found, carrying the index it held.
	 */
	public void removeProperty(FusionProperty property) {
		int idx = properties.indexOf(property);
		if (idx >= 0) {
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_PROPERTIES, property, idx);
		}
	}
}
