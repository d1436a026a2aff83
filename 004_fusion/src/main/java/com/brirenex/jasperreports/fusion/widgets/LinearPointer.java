package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

/**
 * Design definition of one linear gauge pointer. Its value expression must yield a Number, and a
 * null value drops the pointer when filled.
 */
public interface LinearPointer extends JRCloneable
{
	/**
	 * The expression that computes the value of this pointer.
	 * 
	 * @return the value expression
	 */
	JRExpression getValueExpression();
	
	/**
	 * The hyperlink attached to this pointer.
	 * 
	 * @return the pointer's hyperlink
	 */
	JRHyperlink getHyperlink();
	
	/**
	 * The properties for this pointer.
	 * 
	 * @return the pointer properties
	 */
	List<FusionProperty> getProperties();
}
