/*
 * Makes the fill-time angular gauge for the report filler, either from a compiled AngularGauge or
 * as a copy of an existing FillAngularGauge.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class AngularGaugeFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component,
			JRFillObjectFactory factory)
	{
		return new FillAngularGauge((AngularGauge) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component,
			JRFillCloneFactory factory)
	{
		// The cast requires a component made by this factory; any other FillComponent type throws
		// ClassCastException.
		return new FillAngularGauge((FillAngularGauge) component, factory);
	}

}
