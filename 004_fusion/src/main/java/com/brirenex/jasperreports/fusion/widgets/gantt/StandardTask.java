/*
 * Models the report-definition side of one Gantt task: expressions for id, label, start, end,
 * percent complete, group flag and process id, plus an optional nested process, milestone,
 * hyperlink and a list of FusionProperty entries. Instances are either filled through setters or
 * converted from another Task with a JRBaseObjectFactory, which also converts the nested process
 * and milestone into StandardProcess and StandardMilestone. Every setter and addProperty stores
 * the value and then notifies a lazily created JRPropertyChangeSupport. clone produces a copy with
 * each member cloned through JRCloneUtils and no listeners attached.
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

public class StandardTask implements Task, Serializable, JRChangeEventsSupport {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Names carried by change events; PROPERTY_PROPERTIES serves both list additions and removals,
	 * and PROPERTY_MILESTONES is the name used when the single milestone is replaced.
	 */
	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_ID_EXPRESSION = "idExpression";
	public static final String PROPERTY_LABEL_EXPRESSION = "labelExpression";
	public static final String PROPERTY_START_EXPRESSION = "startExpression";
	public static final String PROPERTY_END_EXPRESSION = "endExpression";
	public static final String PROPERTY_PERCENT_COMPLETE_EXPRESSION = "percentCompleteExpression";
	public static final String PROPERTY_IS_GROUP_EXPRESSION = "isGroupExpression";
	public static final String PROPERTY_PROCESS_ID_EXPRESSION = "processIdExpression";
	public static final String PROPERTY_PROCESS = "process";
	public static final String PROPERTY_HYPERLINK = "hyperlink";
	public static final String PROPERTY_MILESTONES = "milestone";
	
	
	/**
	 * Kept mutable and non-null from the default constructor so addProperty can append directly.
	 */
	private List<FusionProperty> properties;
	
	private JRExpression idExpression;
	
	private JRExpression labelExpression;

	private JRExpression startExpression;

	private JRExpression endExpression;

	private JRExpression percentCompleteExpression;

	private JRExpression isGroupExpression;

	private JRExpression processIdExpression;
	
	/**
	 * Nested process definition; when built from another Task it holds a StandardProcess,
	 * otherwise whatever setProcess was given.
	 */
	private GanttProcess process;
	
	private JRHyperlink hyperlink;

	/**
	 * A single milestone, not a list; setMilestone replaces it as a whole.
	 */
	private Milestone milestone;
	
	public StandardTask() {
		properties = new ArrayList<FusionProperty>();
	}
	
	/**
	 * Converts a task for the compiled report; each expression and the hyperlink pass through the
	 * factory, and properties go through FusionUtils with the same factory.
	 */
	public StandardTask(Task task, JRBaseObjectFactory factory) {

		this.properties = FusionUtils.getCompiledProperties(task.getProperties(), factory);
		this.idExpression = factory.getExpression(task.getIdExpression());
		this.labelExpression = factory.getExpression(task.getLabelExpression());
		this.startExpression = factory.getExpression(task.getStartExpression());
		this.endExpression = factory.getExpression(task.getEndExpression());
		this.percentCompleteExpression = factory.getExpression(task.getPercentCompleteExpression());
		this.isGroupExpression = factory.getExpression(task.getIsGroupExpression());
		this.processIdExpression = factory.getExpression(task.getProcessIdExpression());
		// The nested constructors read members of their argument, so they run only for a non-null
		// process or milestone; otherwise the field keeps its default null.
		if (task.getProcess() != null) {
			this.process = new StandardProcess(task.getProcess(), factory);
		}
		this.hyperlink = factory.getHyperlink(task.getHyperlink());
		if (task.getMilestone() != null) {
			this.milestone = new StandardMilestone(task.getMilestone(), factory);
		}
	}

	/**
	 * Transient, so it is absent after deserialization; getEventSupport rebuilds it when it is
	 * null.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	/**
	 * Synchronized lazy creation: two threads calling this at once still end up with one support
	 * object, so listeners added through either are kept.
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
			StandardTask clone = (StandardTask) super.clone();
			// super.clone copied the original's support reference, whose source is the original;
			// clearing it gives the copy its own support on first use, so listeners of the
			// original do not receive the copy's events.
			clone.eventSupport = null;
			clone.properties = JRCloneUtils.cloneList(properties);
			clone.idExpression = JRCloneUtils.nullSafeClone(idExpression);
			clone.labelExpression = JRCloneUtils.nullSafeClone(labelExpression);
			clone.startExpression = JRCloneUtils.nullSafeClone(startExpression);
			clone.endExpression = JRCloneUtils.nullSafeClone(endExpression);
			clone.percentCompleteExpression = JRCloneUtils.nullSafeClone(percentCompleteExpression);
			clone.isGroupExpression = JRCloneUtils.nullSafeClone(isGroupExpression);
			clone.processIdExpression = JRCloneUtils.nullSafeClone(processIdExpression);
			// The nested process and milestone are cloned too, so editing them through the copy
			// leaves the original task's nested objects untouched.
			clone.process = JRCloneUtils.nullSafeClone(process);
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			clone.milestone = JRCloneUtils.nullSafeClone(milestone);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new JRRuntimeException(e);
		}
	}


	public JRExpression getIdExpression() {
		return idExpression;
	}

	public void setIdExpression(JRExpression idExpression) {
		// Taking the old value before assigning lets the event report both states; the same order
		// holds in every setter below.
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

	public JRExpression getStartExpression() {
		return startExpression;
	}

	public void setStartExpression(JRExpression startExpression) {
		Object old = this.startExpression;
		this.startExpression = startExpression;
		getEventSupport().firePropertyChange(PROPERTY_START_EXPRESSION, old, this.startExpression);
	}

	public JRExpression getEndExpression() {
		return endExpression;
	}

	public void setEndExpression(JRExpression endExpression) {
		Object old = this.endExpression;
		this.endExpression = endExpression;
		getEventSupport().firePropertyChange(PROPERTY_END_EXPRESSION, old, this.endExpression);
	}

	public JRExpression getPercentCompleteExpression() {
		return percentCompleteExpression;
	}

	public void setPercentCompleteExpression(JRExpression percentCompleteExpression) {
		Object old = this.percentCompleteExpression;
		this.percentCompleteExpression = percentCompleteExpression;
		getEventSupport().firePropertyChange(PROPERTY_PERCENT_COMPLETE_EXPRESSION, old, this.percentCompleteExpression);
	}

	public JRExpression getIsGroupExpression() {
		return isGroupExpression;
	}

	public void setIsGroupExpression(JRExpression isGroupExpression) {
		Object old = this.isGroupExpression;
		this.isGroupExpression = isGroupExpression;
		getEventSupport().firePropertyChange(PROPERTY_IS_GROUP_EXPRESSION, old, this.isGroupExpression);
	}

	public JRExpression getProcessIdExpression() {
		return processIdExpression;
	}

	public void setProcessIdExpression(JRExpression processIdExpression) {
		Object old = this.processIdExpression;
		this.processIdExpression = processIdExpression;
		getEventSupport().firePropertyChange(PROPERTY_PROCESS_ID_EXPRESSION, old, this.processIdExpression);
	}

	public GanttProcess getProcess() {
		return process;
	}

	/**
	 * Stores the given process as is, without converting it to a StandardProcess as the copy
	 * constructor does.
	 */
	public void setProcess(GanttProcess process) {
		Object old = this.process;
		this.process = process;
		getEventSupport().firePropertyChange(PROPERTY_PROCESS, old, this.process);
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
	 * The index sent to listeners is the slot just filled: appending to a list of three entries
	 * reports index 3.
	 */
	public void addProperty(FusionProperty property) {
		properties.add(property);

		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_PROPERTIES, property, properties.size() - 1);
	}
	
	/**
	 * Removes only the first entry equal to the argument; with no match the list stays as it was
	 * and listeners hear nothing.
	 */
	public void removeProperty(FusionProperty property) {
		int idx = properties.indexOf(property);
		if (idx >= 0) {
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_PROPERTIES, property, idx);
		}
	}

	public Milestone getMilestone() {
		return milestone;
	}

	/**
	 * Replacing the milestone fires one change under "milestone" with the previous and new
	 * objects.
	 */
	public void setMilestone(Milestone milestone) {
		Object old = this.milestone;
		this.milestone = milestone;
		getEventSupport().firePropertyChange(PROPERTY_MILESTONES, old, this.milestone);
	}

}
