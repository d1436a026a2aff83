/*
 * Cloneable chart property holding a name and either a literal value or a value expression.
 */
package com.brirenex.jasperreports.highcharts;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface ChartProperty extends JRCloneable{
	
	public String getName();

	public String getValue();

	public JRExpression getValueExpression();
	
}
