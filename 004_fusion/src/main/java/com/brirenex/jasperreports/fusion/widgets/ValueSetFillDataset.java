/*
 * Fill-time dataset for a value-set widget. For each record, customEvaluate turns every ValueSet
 * of the design dataset into a ValueSetDataItem and keeps the batch in evalutedItems.
 * customIncrement then appends that batch to items. Sets whose value is null produce no item. The
 * widget calls finish to run a last increment before it reads getDataItems.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public class ValueSetFillDataset extends JRFillElementDataset
{
	
	private final ValueSetDataset dataset;

	/**
	 * Holds the items of every increment, in order. customInitialize creates it, so it stays null
	 * until then.
	 */
	private List<ValueSetDataItem> items;
	/**
	 * Holds only the latest evaluation's batch. Each customEvaluate replaces it, and it is null
	 * before the first one.
	 */
	private List<ValueSetDataItem> evalutedItems;
	
	public ValueSetFillDataset(ValueSetDataset dataset, JRFillObjectFactory factory)
	{
		super(dataset, factory);
		
		this.dataset = dataset;
	}
	
	@Override
	protected void customInitialize()
	{
		this.items = new ArrayList<ValueSetDataItem>();
	}

	@Override
	protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
	{
		List<ValueSet> valueSets = dataset.getValueSets();
		this.evalutedItems = new ArrayList<ValueSetDataItem>(valueSets.size());
		
		for (ValueSet valueSet : valueSets)
		{
			ValueSetDataItem dataItem = evaluateValueSet(calculator, valueSet);
			// A null result means the value expression gave null. With three sets where the
			// second's value is null, the batch holds two items.
			if (dataItem != null)
			{
				evalutedItems.add(dataItem);
			}
		}
	}
	
	protected ValueSetDataItem evaluateValueSet(JRCalculator calculator, ValueSet valueSet)
	{
		try
		{
			ValueSetDataItem dataItem = null;
			
			Number value = (Number) calculator.evaluate(valueSet.getValueExpression());
			if (value != null)
			{
				String label = (String) calculator.evaluate(valueSet.getLabelExpression());
				JRPrintHyperlink hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(
						valueSet.getHyperlink(), calculator, JRExpression.EVALUATION_DEFAULT);
				Map<String, Object> properties = FusionUtils.evaluateProperties(
						valueSet.getProperties(), calculator, JRExpression.EVALUATION_DEFAULT);
				
				dataItem = new ValueSetDataItem(value, label, hyperlink, properties);
			}
			
			return dataItem;
		}
		catch (JRException e)
		{
			// Any JRException, including an expression evaluation failure, is rethrown unchecked.
			throw new JRRuntimeException(e);
		}
	}
	
	@Override
	protected void customIncrement()
	{
		// the items are added to the list only here
		if (evalutedItems != null)
		{
			// Each increment appends the current batch, so two increments over three-item batches
			// leave six items.
			items.addAll(evalutedItems);
		}
	}
	
	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}
	
	public void finish()
	{
		// Runs the inherited increment step so that customIncrement adds the latest batch before
		// the items are read.
		super.increment();
	}
	
	public List<ValueSetDataItem> getDataItems()
	{
		return items;
	}
}
