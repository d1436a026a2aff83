/*
 * A named contributor property that carries a value type, a string value and an expression, which
 * an evaluator resolves into a value.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface ChartSeriesProperty extends JRCloneable
{

	String getName();
	
	ChartSeriesPropertyValueType getValueType();
	
	String getValue();
	
	JRExpression getValueExpression();
	
}
