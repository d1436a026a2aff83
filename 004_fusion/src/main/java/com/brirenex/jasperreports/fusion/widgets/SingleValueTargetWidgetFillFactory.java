/*
 * Turns target-carrying widget components into SingleValueTargetFillWidget instances for filling.
 * It builds them either fresh from the design component or by copying an existing fill widget.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SingleValueTargetWidgetFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new SingleValueTargetFillWidget((SingleValueTargetWidget) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		// Cloning goes through the copy constructor, which keeps the source's design widget
		// reference; the source must be a SingleValueTargetFillWidget.
		return new SingleValueTargetFillWidget((SingleValueTargetFillWidget) component, factory);
	}

}
