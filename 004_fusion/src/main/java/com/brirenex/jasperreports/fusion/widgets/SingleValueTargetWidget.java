/*
 * Adds a target expression to a widget that has value color ranges.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpression;

public interface SingleValueTargetWidget extends SingleValueRangesWidget
{

	JRExpression getTargetExpression();

}
