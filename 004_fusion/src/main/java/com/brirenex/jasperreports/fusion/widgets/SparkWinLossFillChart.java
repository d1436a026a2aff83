/*
 * Fills a win/loss spark chart while the report runs. The constructor wraps the design dataset in
 * a fill dataset and registers it with the factory so it receives rows, each widget evaluation
 * runs that dataset, and getDataXML turns its items, the widget properties and the hyperlink into
 * XML.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SparkWinLossFillChart extends AbstractWidgetFillComponent
{

	private final SparkWinLossFillDataset dataset;

	public SparkWinLossFillChart(SparkWinLossChart chart, JRFillObjectFactory factory)
	{
		super(chart, factory);
		
		dataset = new SparkWinLossFillDataset(chart.getDataset(), factory);
		factory.registerElementDataset(dataset);
	}

	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException {
		dataset.evaluateDatasetRun(evaluation);
	}

	@Override
	protected boolean toPrint() {
		return true;
	}
	

	@Override
	protected String getDataXML() {
		// Runs the last increment so that the items of the most recently evaluated row are in the
		// list before it is read.
		dataset.finish();
		
		List<SparkWinLossDataItem> items = dataset.getWinLossItems();
		
		SparkWinLossData data = new SparkWinLossData(widgetProperties, 
				hyperlink, items);

		return getXmlGenerator().generateXml(data);
	}

	@Override
	protected List<JRPrintHyperlink> getWidgetHyperlinks() {
		return null;
	}

}
