/*
 * A cloneable color band whose minimum, maximum and label each come from an expression.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Color;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface ColorRange extends JRCloneable
{

	Color getColor();

	public JRExpression getMinValueExpression();
	
	public JRExpression getMaxValueExpression();
	
	public JRExpression getLabelExpression();

}
