/*
 * Declares the parts of one value-set entry that an implementation must provide: value and label
 * expressions, a hyperlink and Fusion properties.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface ValueSet extends JRCloneable 
{

	JRExpression getValueExpression();

	JRExpression getLabelExpression();

	JRHyperlink getHyperlink();

	List<FusionProperty> getProperties();

}
