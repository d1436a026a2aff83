/*
 * Creates the fill-time counterpart of a chart: toFillComponent casts the design component to
 * ChartComponent and wraps it in a ChartFillComponent bound to the fill factory, while cloning
 * fill components is rejected with UnsupportedOperationException.
 */
package com.brirenex.jasperreports.fusion.charts;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class ChartFillFactory implements ComponentFillFactory
{
	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		ChartComponent chart = (ChartComponent) component;
		return new ChartFillComponent(chart, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		throw new UnsupportedOperationException();
	}
}
