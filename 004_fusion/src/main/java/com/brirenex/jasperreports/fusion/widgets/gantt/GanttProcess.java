/*
 * Design-time process definition whose id and label expressions, hyperlink and properties the
 * compiler collects and verifies; the id is required only for processes listed on the chart.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface GanttProcess extends JRCloneable
{

	List<FusionProperty> getProperties();

	JRExpression getIdExpression();

	JRExpression getLabelExpression();

	JRHyperlink getHyperlink();
}
