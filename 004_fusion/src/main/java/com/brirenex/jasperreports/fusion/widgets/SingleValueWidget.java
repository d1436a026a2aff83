/*
 * Defines a widget showing one number, whose value can optionally be evaluated over its own
 * dataset.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpression;

public interface SingleValueWidget extends WidgetComponent
{

	JRExpression getValueExpression();
	
	WidgetDataset getValuesDataset();

}
