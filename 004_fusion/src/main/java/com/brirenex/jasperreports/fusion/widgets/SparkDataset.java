/*
 * Describes an element dataset whose rows each yield a list of value expressions, read as numbers
 * at fill time.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;

import net.sf.jasperreports.engine.JRElementDataset;
import net.sf.jasperreports.engine.JRExpression;

public interface SparkDataset extends JRElementDataset
{

	List<JRExpression> getValueExpressions();

}
