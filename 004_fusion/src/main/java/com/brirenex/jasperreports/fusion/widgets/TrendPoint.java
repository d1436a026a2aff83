/*
 * Declares what a trend point supplies: start and end value expressions, a label expression, a
 * color and extra Fusion properties. A trend point can also be cloned.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.awt.Color;
import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface TrendPoint extends JRCloneable 
{

	JRExpression getStartValueExpression();

	JRExpression getEndValueExpression();

	JRExpression getLabelExpression();

	Color getColor();
	
	List<FusionProperty> getProperties();

}
