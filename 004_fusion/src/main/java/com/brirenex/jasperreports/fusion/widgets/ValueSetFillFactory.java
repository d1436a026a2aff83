/*
 * Turns a value-set widget component into a ValueSetFillWidget for filling. The cast requires the
 * component to implement ValueSetWidget. Cloning is refused, so this widget cannot be used where
 * the fill clones components.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class ValueSetFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new ValueSetFillWidget((ValueSetWidget) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		throw new UnsupportedOperationException("Dataset-backed widgets cannot be cloned");
	}

}
