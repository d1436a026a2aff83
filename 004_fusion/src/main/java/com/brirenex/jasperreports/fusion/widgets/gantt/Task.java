/*
 * Read-only contract for a Gantt task definition: expressions for id, timing, label, progress,
 * grouping and process id, an optional process, hyperlink, milestone and properties, cloneable
 * through JRCloneable.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface Task extends JRCloneable {
	
	List<FusionProperty> getProperties();
	
	JRExpression getIdExpression();
	
	JRExpression getStartExpression();

	JRExpression getEndExpression();

	JRExpression getLabelExpression();

	JRExpression getPercentCompleteExpression();

	JRExpression getIsGroupExpression();

	JRExpression getProcessIdExpression();

	GanttProcess getProcess();

	JRHyperlink getHyperlink();

	Milestone getMilestone();

}
