/*
 * Design-side link between two gantt tasks. It names each task through an ID expression and has
 * expressions that pick which end of each task is connected.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface Connector extends JRCloneable
{
	
	List<FusionProperty> getProperties();

	JRExpression getFromTaskIdExpression();

	JRExpression getToTaskIdExpression();

	JRExpression getFromTaskConnectStartExpression();

	JRExpression getToTaskConnectEndExpression();
	
}
