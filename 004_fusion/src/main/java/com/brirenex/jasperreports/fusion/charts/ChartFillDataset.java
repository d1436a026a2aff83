package com.brirenex.jasperreports.fusion.charts;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

/**
 * Accumulates ChartDataItems over a dataset run. customEvaluate evaluates every configured item
 * for the current row, and customIncrement keeps those that pass toInclude.
 */
public class ChartFillDataset extends JRFillElementDataset
{
	private final ChartDataset dataset;
	
	private List<ChartDataItem> dataItems;
	/**
	 * evaluatedItems holds only the current row; dataItems holds the accumulated result.
	 */
	private List<ChartDataItem> evaluatedItems;

	protected ChartFillDataset(ChartDataset dataset, JRFillObjectFactory factory)
	{
		super(dataset, factory);
		
		this.dataset = dataset;
	}
	
	public void finish()
	{
		super.increment();
	}
	
	@Override
	protected void customEvaluate(JRCalculator calculator)
			throws JRExpressionEvalException
	{
		List<ChartDatasetItem> datasetItems = dataset.getDatasetItems();
		evaluatedItems = new ArrayList<ChartDataItem>(datasetItems.size());
		for (ChartDatasetItem datasetItem : datasetItems) 
		{
			try
			{
				// Expressions must yield String or Number (null allowed), otherwise the cast
				// throws ClassCastException.
				String series = (String) calculator.evaluate(datasetItem.getSeriesExpression());
				String label = (String) calculator.evaluate(datasetItem.getLabelExpression());
				Number value = (Number) calculator.evaluate(datasetItem.getValueExpression());
				String displayValue = (String) calculator.evaluate(datasetItem.getDisplayValueExpression());
				JRPrintHyperlink hyperlink = 
						JRFillHyperlinkHelper.evaluateHyperlink(datasetItem.getHyperlink(), 
								calculator, JRExpression.EVALUATION_DEFAULT);
				
				ChartDataItem dataItem = new ChartDataItem(series, label, value, displayValue, hyperlink);
				
				evaluatedItems.add(dataItem);
			}
			catch (JRException e)
			{
				// Wrapped because this override may throw only JRExpressionEvalException.
				throw new JRRuntimeException(e);
			}
		}
	}
	
	@Override
	protected void customIncrement() 
	{
		// Requires customEvaluate to have run first, otherwise evaluatedItems is null.
		for (ChartDataItem item : evaluatedItems)
		{
			if (toInclude(item))
			{
				dataItems.add(item);
			}
		}
	}
	
	/**
	 * A hook to exclude series/categories/values for which data is not available
	 * (e.g.: points in a time series that do not exist for a specific entity).
	 * 
	 * @param item  a chart item along its values, evaluated for the current dataset run
	 * @return <code>true</code> if the item should be added to the dataset increment,
	 * <code>false</code> if the item should be excluded
	 */
	protected boolean toInclude(ChartDataItem item)
	{
		// Items with a null label are dropped; a null series, value or display value is kept.
		return item.getLabel() != null;
	}
	
	@Override
	protected void customInitialize() 
	{
		// Starts a fresh list on every initialization, so separate runs do not accumulate into one
		// another.
		dataItems = new ArrayList<ChartDataItem>();
	}
	
	@Override
	public void collectExpressions(JRExpressionCollector collector) 
	{
		throw new UnsupportedOperationException();
	}
	
	public List<ChartDataItem> getDataItems()
	{
		return dataItems;
	}
}
