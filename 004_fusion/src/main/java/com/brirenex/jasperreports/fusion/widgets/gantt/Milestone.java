/*
 * Design-time milestone whose date expression the compiler always requires, while the task id
 * expression is required only for milestones listed on the chart, not those inside a task.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface Milestone extends JRCloneable
{

	JRExpression getDateExpression();

	JRExpression getTaskIdExpression();

	JRHyperlink getHyperlink();

	List<FusionProperty> getProperties();
}
