/*
 * Design-side group of gantt categories. It has properties and listed categories, plus an
 * expression that can supply categories in bulk.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface CategorySet extends JRCloneable
{
	
	List<FusionProperty> getProperties();

	JRExpression getBulkCategoriesExpression();

	List<Category> getCategories();

}
