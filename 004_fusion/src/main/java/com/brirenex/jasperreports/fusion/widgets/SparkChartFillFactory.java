/*
 * Creates SparkFillChart instances for spark chart components; cloning is refused because the
 * chart is backed by a dataset.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SparkChartFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new SparkFillChart((SparkChart) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		// Every clone request throws, so callers that clone fill components cannot use spark
		// charts.
		throw new UnsupportedOperationException("Dataset-backed widgets cannot be cloned");
	}

}
