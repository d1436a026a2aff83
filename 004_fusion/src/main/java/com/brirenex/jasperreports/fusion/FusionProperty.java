/*
 * A named property whose value comes from an expression; instances are cloneable.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface FusionProperty extends JRCloneable
{
	public String getName();
	public JRExpression getValueExpression();
	
}
