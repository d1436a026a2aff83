/*
 * Design-side data table cell: a text expression, a hyperlink and properties.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface DatatableColumnItem extends JRCloneable
{

	List<FusionProperty> getProperties();

	JRExpression getTextExpression();

	JRHyperlink getHyperlink();

}
