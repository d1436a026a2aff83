/*
 * Design-time element dataset that also satisfies WidgetDataset so widgets can hold it. Its
 * collectExpressions override throws UnsupportedOperationException instead of gathering
 * expressions.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.design.JRDesignElementDataset;

/**
 * Specialized design-time dataset for widgets.
 */
public class DesignWidgetDataset extends JRDesignElementDataset implements WidgetDataset
{

	private static final long serialVersionUID = 1L;

	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}

}
