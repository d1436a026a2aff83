/*
 * Creates fill-time widgets for components that carry color ranges. A design component becomes a
 * new SingleValueRangesFillWidget, and cloning copies an existing one through the clone factory.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SingleValueRangesWidgetFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new SingleValueRangesFillWidget((SingleValueRangesWidget) component, factory);
	}


	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		// The cast requires the component being cloned to already be a
		// SingleValueRangesFillWidget; any other type fails with ClassCastException.
		return new SingleValueRangesFillWidget((SingleValueRangesFillWidget) component, factory);
	}

}
