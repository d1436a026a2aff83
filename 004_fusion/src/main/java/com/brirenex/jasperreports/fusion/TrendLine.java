/*
 * Read-only view of a trend line definition: zone flag, color, and the expressions for start
 * value, end value and label, cloneable through JRCloneable.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Color;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;

public interface TrendLine extends JRCloneable {

    public boolean isTrendZone();
    public Color getColor();
    public JRExpression getStartValueExpression();
    public JRExpression getEndValueExpression();
    public JRExpression getLabelExpression();

}
