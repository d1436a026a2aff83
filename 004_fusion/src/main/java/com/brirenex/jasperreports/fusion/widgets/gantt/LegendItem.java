/*
 * Legend entry made of a label expression and a fixed color, both required by the compiler.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.awt.Color;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface LegendItem extends JRCloneable
{

	JRExpression getLabelExpression();

	Color getColor();
}
