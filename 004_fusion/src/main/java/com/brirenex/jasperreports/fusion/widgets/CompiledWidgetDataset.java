/*
 * Compiled widget dataset that adds no state of its own. The base constructor compiles everything,
 * and any call to collectExpressions throws UnsupportedOperationException.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseElementDataset;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;

public class CompiledWidgetDataset extends JRBaseElementDataset implements
		WidgetDataset
{
	private static final long serialVersionUID = 1L;

	public CompiledWidgetDataset(WidgetDataset dataset,
			JRBaseObjectFactory factory)
	{
		super(dataset, factory);
	}

	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}
}
