/*
 * Models the report-definition side of a Gantt milestone: a date expression, a task-id expression,
 * an optional hyperlink and a list of FusionProperty entries. An instance is either built empty
 * and filled through setters and addProperty, or built from another Milestone by passing each
 * member through a JRBaseObjectFactory. Every mutator stores the new value before it notifies a
 * lazily created JRPropertyChangeSupport, so listeners see the updated state. clone copies each
 * member through JRCloneUtils and leaves the copy without listeners.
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

public class StandardMilestone implements Milestone, Serializable, JRChangeEventsSupport {
	
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_DATE_EXPRESSION = "dateExpression";
	public static final String PROPERTY_TASK_ID_EXPRESSION = "taskIdExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";

	
	private List<FusionProperty> properties;
	
	private JRExpression dateExpression;
	
	private JRExpression taskIdExpression;

	private JRHyperlink hyperlink;

	
	/**
	 * Starts with an empty list so addProperty can append at once; the expressions and hyperlink
	 * stay null until set.
	 */
	public StandardMilestone() {
		properties = new ArrayList<FusionProperty>();
	}
	
	/**
	 * Produces the compiled form of a milestone: the property list goes through FusionUtils with
	 * the same factory, and each expression and the hyperlink are converted by that factory.
	 */
	public StandardMilestone(Milestone milestone, JRBaseObjectFactory factory) {
		this.properties = FusionUtils.getCompiledProperties(milestone.getProperties(), factory);
		this.dateExpression = factory.getExpression(milestone.getDateExpression());
		this.taskIdExpression = factory.getExpression(milestone.getTaskIdExpression());
		this.hyperlink = factory.getHyperlink(milestone.getHyperlink());
	}

	public JRHyperlink getHyperlink() {
		return hyperlink;
	}

	public void setHyperlink(JRHyperlink hyperlink) {
		// The old value is captured before assignment so the event carries both the previous and
		// the new hyperlink.
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}

	public List<FusionProperty> getProperties() {
		return properties;
	}
	
	/**
	 * The reported index is size() - 1 taken after the append, which is the new entry's position:
	 * adding to a list of two entries reports index 2.
	 */
	public void addProperty(FusionProperty property) {
		properties.add(property);

		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_PROPERTIES, property, properties.size() - 1);
	}
	
	/**
	 * Matching uses equals, so with duplicates only the first match is removed; when nothing
	 * matches, the list is unchanged and no event fires.
	 */
	public void removeProperty(FusionProperty property) {
		int idx = properties.indexOf(property);
		if (idx >= 0) {
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_PROPERTIES, property, idx);
		}
	}
	
	/**
	 * Transient, so it is not serialized; after deserialization it is null and getEventSupport
	 * builds a fresh one on first use.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	public JRPropertyChangeSupport getEventSupport() {
		// The lock keeps two threads from each creating a support object and losing the listeners
		// registered on one of them.
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}

	public JRExpression getDateExpression() {
		return dateExpression;
	}

	public void setDateExpression(JRExpression dateExpression) {
		Object old = this.dateExpression;
		this.dateExpression = dateExpression;
		getEventSupport().firePropertyChange(PROPERTY_DATE_EXPRESSION, old, this.dateExpression);
	}

	public JRExpression getTaskIdExpression() {
		return taskIdExpression;
	}

	public void setTaskIdExpression(JRExpression taskIdExpression) {
		Object old = this.taskIdExpression;
		this.taskIdExpression = taskIdExpression;
		getEventSupport().firePropertyChange(PROPERTY_TASK_ID_EXPRESSION, old, this.taskIdExpression);
	}

	public Object clone() {
		try {
			StandardMilestone clone = (StandardMilestone) super.clone();
			clone.properties = JRCloneUtils.cloneList(properties);
			clone.dateExpression = JRCloneUtils.nullSafeClone(dateExpression);
			clone.taskIdExpression = JRCloneUtils.nullSafeClone(taskIdExpression);
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			// super.clone copied the reference to the original's change support, whose event
			// source is the original; clearing it makes the copy create its own, so the original's
			// listeners never hear the copy's changes.
			clone.eventSupport = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new JRRuntimeException(e);
		}
	}
}
