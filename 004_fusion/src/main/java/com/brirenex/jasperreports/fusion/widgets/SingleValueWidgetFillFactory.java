/*
 * Supplies SingleValueFillWidget instances for plain single-value widgets. It builds new ones from
 * design components, and copies of existing ones when the engine clones a fill component.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SingleValueWidgetFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory) {
		return new SingleValueFillWidget((SingleValueWidget) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		// The source must already be a SingleValueFillWidget or the cast fails.
		return new SingleValueFillWidget((SingleValueFillWidget) component, factory);
	}

}
