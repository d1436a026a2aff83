/*
 * Fills a chart as a generic print element. fill creates the element and either sets the chart
 * parameters at once or registers the element for delayed evaluation at the chart's evaluation
 * time and group. evaluateDelayedElement later evaluates the chart and sets the parameters on that
 * same element. The copying constructor backs createClone.
 */
package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplateGenericPrintElement;

public class ChartFillGenericElement extends ChartFillComponent
{

	public ChartFillGenericElement(ChartComponent chart, JRFillObjectFactory factory)
	{
		super(chart, factory);
	}
	
	public ChartFillGenericElement(ChartFillGenericElement chartElement, JRFillCloneFactory factory)
	{
		super(chartElement, factory);
	}

	@Override
	public ChartFillGenericElement createClone(JRFillCloneFactory factory)
	{
		return new ChartFillGenericElement(this, factory);
	}

	@Override
	public JRPrintElement fill()
	{
		// create the print element
		JRTemplateGenericPrintElement printElement = createGenericPrintElement();
		
		if (isEvaluateNow())
		{
			try
			{
				setPrintChartParameters(printElement);
			}
			catch (JRException e)
			{
				// fill cannot throw the checked JRException, so it is wrapped in an unchecked one.
				throw new JRRuntimeException(e);
			}
		}
		else
		{
			// delay chart evaluation
			fillContext.registerDelayedEvaluation(printElement, chart.getEvaluationTimeValue(), chart.getEvaluationGroup());
		}
		
		return printElement;
	}
	
	@Override
	public void evaluateDelayedElement(JRPrintElement element, byte evaluation) throws JRException
	{
		// The chart must be evaluated before its parameters are set, so that they reflect this
		// evaluation pass.
		evaluateChart(evaluation);
		
		JRGenericPrintElement printElement = (JRGenericPrintElement) element;
		setPrintChartParameters(printElement);
	}

}
