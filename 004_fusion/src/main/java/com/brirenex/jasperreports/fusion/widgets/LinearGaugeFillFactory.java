/*
 * Creates FillLinearGauge instances for the fill engine, either from a compiled LinearGauge or as
 * a copy of an existing fill component. Copying fails for gauges backed by a values dataset.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class LinearGaugeFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new FillLinearGauge((LinearGauge) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		return new FillLinearGauge((FillLinearGauge) component, factory);
	}

}
