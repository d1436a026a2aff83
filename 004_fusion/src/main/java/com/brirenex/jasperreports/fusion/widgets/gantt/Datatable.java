/*
 * Design-side gantt data table with table properties and an ordered list of columns.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;

public interface Datatable extends JRCloneable
{
	
	List<FusionProperty> getProperties();

	List<DatatableColumn> getColumns();

}
