/*
 * Fills a spark chart by pairing widget evaluation with its own SparkFillDataset, which the
 * constructor registers with the fill object factory. customEvaluateWidget evaluates the trend
 * lines and then runs the dataset to gather values. getDataXML finishes the dataset with a final
 * increment, reads the accumulated values and serialises them with the trend lines.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.NumericalTrendLineData;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SparkFillChart extends AbstractWidgetFillComponent
{
	
	private final SparkChart chart;
	private final SparkFillDataset dataset;
	
	private List<NumericalTrendLineData> trendLines;
	
	public SparkFillChart(SparkChart chart, JRFillObjectFactory factory)
	{
		super(chart, factory);
		
		this.chart = chart;
		this.dataset = new SparkFillDataset(chart.getDataset(), factory);
		
		factory.registerElementDataset(dataset);
	}

	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		trendLines = FusionUtils.evaluateNumericalTrendLines(chart.getTrendLines(), fillContext, evaluation);
		
		// evaluating the dataset run to collect the values
		dataset.evaluateDatasetRun(evaluation);
	}
	
	@Override
	protected boolean toPrint()
	{
		// Always reports the chart as printable, even when the dataset yields no values.
		return true;
	}

	@Override
	protected String getDataXML()
	{
		dataset.finish();
		
		List<Number> values = dataset.getValues();
		SparkChartData valueSetData = new SparkChartData(widgetProperties, hyperlink, values,
				trendLines);
		return getXmlGenerator().generateXml(valueSetData);
	}

	@Override
	protected List<JRPrintHyperlink> getWidgetHyperlinks()
	{
		return null;
	}

}
