/*
 * One chart dataset entry: label, value, display value and series expressions plus a hyperlink,
 * each collected and verified by ChartCompiler.
 */
package com.brirenex.jasperreports.fusion.charts;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;

public interface ChartDatasetItem extends JRCloneable {

	public JRExpression getLabelExpression();

	public JRExpression getValueExpression();

	public JRExpression getDisplayValueExpression();

	public JRExpression getSeriesExpression();

	public JRHyperlink getHyperlink();
}
