/*
 * Design-time win/loss entry: a result expression and a scoreless expression, evaluated for each
 * row while filling.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface SparkWinLossItem extends JRCloneable
{
	public JRExpression getResultExpression();
	public JRExpression getScorelessExpression();
}
