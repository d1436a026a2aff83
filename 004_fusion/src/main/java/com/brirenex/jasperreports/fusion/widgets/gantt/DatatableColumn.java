/*
 * Design-side data table column: properties, a header text expression with its hyperlink, and the
 * column's items.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface DatatableColumn extends JRCloneable
{
	
	List<FusionProperty> getColumnProperties();

	JRExpression getHeaderTextExpression();

	JRHyperlink getHeaderHyperlink();

	List<DatatableColumnItem> getItems();

}
