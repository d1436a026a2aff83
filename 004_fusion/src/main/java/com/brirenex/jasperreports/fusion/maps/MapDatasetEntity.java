/*
 * Per-entity expressions of the map dataset: ID, value, label, colour, hyperlink and extra
 * properties. MapCompiler requires only the ID expression; the property list may be null.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface MapDatasetEntity extends JRCloneable
{

	public JRExpression getIdExpression();
	
	public JRExpression getValueExpression();
	
	public JRExpression getLabelExpression();
	
	public JRExpression getColorExpression();
	
	public JRHyperlink getHyperlink();
	
	public List<FusionProperty> getEntityProperties();
	
}
