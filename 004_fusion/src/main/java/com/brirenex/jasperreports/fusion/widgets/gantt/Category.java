/*
 * Design-side category of a gantt chart: start, end and label expressions, a hyperlink, and extra
 * properties.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface Category extends JRCloneable
{
	
	List<FusionProperty> getProperties();

	JRExpression getStartExpression();

	JRExpression getEndExpression();
	
	JRExpression getLabelExpression();

	JRHyperlink getHyperlink();

}
