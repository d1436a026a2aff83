/*
 * Fill-time value-set widget. It builds its own ValueSetFillDataset and registers it with the fill
 * object factory. Each widget evaluation runs that dataset. When the XML is generated, the
 * collected items are combined with the widget properties and hyperlink.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class ValueSetFillWidget extends AbstractWidgetFillComponent
{
	
	private final ValueSetFillDataset dataset;

	public ValueSetFillWidget(ValueSetWidget widget, JRFillObjectFactory factory)
	{
		super(widget, factory);
		
		dataset = new ValueSetFillDataset(widget.getDataset(), factory);
		// Registration hands the dataset to the factory's element-dataset handling, which covers
		// it along with the report's other element datasets.
		factory.registerElementDataset(dataset);
	}

	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		dataset.evaluateDatasetRun(evaluation);
	}

	@Override
	protected boolean toPrint()
	{
		return true;
	}

	@Override
	protected String getDataXML()
	{
		// finish must come before getDataItems, or the last evaluated batch is missing. Each call
		// here performs another increment.
		dataset.finish();
		List<ValueSetDataItem> dataItems = dataset.getDataItems();
		
		ValueSetData valueSetData = new ValueSetData(widgetProperties, hyperlink, dataItems);
		return getXmlGenerator().generateXml(valueSetData);
	}
	
	@Override
	protected List<JRPrintHyperlink> getWidgetHyperlinks()
	{
		List<JRPrintHyperlink> hyperlinks = new ArrayList<JRPrintHyperlink>();
		
		// Adds one hyperlink per item, in item order, including any null ones as they are.
		for (ValueSetDataItem item : dataset.getDataItems())
		{
			hyperlinks.add(item.getHyperlink());
		}
		
		return hyperlinks;
	}

}
