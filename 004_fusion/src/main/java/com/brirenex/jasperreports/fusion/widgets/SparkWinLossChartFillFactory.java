/*
 * Creates SparkWinLossFillChart instances for win/loss spark charts and refuses to clone them.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SparkWinLossChartFillFactory implements ComponentFillFactory
{

	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		return new SparkWinLossFillChart((SparkWinLossChart) component, factory);
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		// Every clone request throws UnsupportedOperationException, with the same message the
		// spark chart factory uses.
		throw new UnsupportedOperationException("Dataset-backed widgets cannot be cloned");
	}

}
