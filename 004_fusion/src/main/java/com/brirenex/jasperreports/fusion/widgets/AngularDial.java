package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

/**
 * A dial of an angular gauge.
 */
public interface AngularDial extends JRCloneable {

	
	/**
	 * @return The value for this dial.
	 */
	JRExpression getValueExpression();
	

	/**
	 * @return The hyperlink associated with this dial.
	 */
	JRHyperlink getHyperlink();

	
	/**
	 * @return The properties of this dial.
	 */
	List<FusionProperty> getDialProperties();

	
}
