/*
 * Turns a design Gantt chart into its fill-time counterpart by wrapping it in a GanttFillChart
 * with the fill object factory.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class GanttChartFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new GanttFillChart((GanttChart) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		// Cloning fill components is not supported for this chart; every call throws.
		throw new UnsupportedOperationException();
	}

}
