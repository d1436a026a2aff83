/*
 * Gathers win/loss items for a spark chart while the report fills. customInitialize starts an
 * empty list, customEvaluate turns the design items into data items for the current row, and
 * customIncrement appends those pending items to the list. finish forces one more increment so the
 * last evaluated row is kept. Each result value is mapped to a char by the first registered
 * interpreter that accepts it.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.extensions.ExtensionsEnvironment;
import net.sf.jasperreports.extensions.ExtensionsRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SparkWinLossFillDataset extends JRFillElementDataset
{

	private static final Log log = LogFactory.getLog(SparkWinLossFillDataset.class);
	
	private final SparkWinLossDataset dataset;
	
	/**
	 * Items accumulated over all increments; customInitialize replaces it with an empty list.
	 */
	private List<SparkWinLossDataItem> items;
	/**
	 * Items of the last evaluated row, held until the next increment copies them into items; null
	 * before the first evaluation.
	 */
	private List<SparkWinLossDataItem> evaluatedItems;

	public SparkWinLossFillDataset(SparkWinLossDataset dataset, JRFillObjectFactory factory)
	{
		super(dataset, factory);
		
		this.dataset = dataset;
	}

	@Override
	protected void customInitialize() 
	{
		items = new ArrayList<SparkWinLossDataItem>();
	}	

	@Override
	protected void customEvaluate(JRCalculator calculator)
			throws JRExpressionEvalException
	{
		List<SparkWinLossItem> datasetItems = dataset.getWinLossItems();
		evaluatedItems = new ArrayList<SparkWinLossDataItem>(datasetItems.size());
		for (SparkWinLossItem item : datasetItems)
		{
			SparkWinLossDataItem evaluateItem = evaluateItem(item, calculator);
			// Items whose result expression gives null are skipped, so a row can add fewer items
			// than the design declares.
			if (evaluateItem != null)
			{
				evaluatedItems.add(evaluateItem);
			}
		}
	}
	
	protected SparkWinLossDataItem evaluateItem(SparkWinLossItem item, JRCalculator calculator) throws JRExpressionEvalException
	{
		SparkWinLossDataItem dataItem = null;
		Object resultVal = calculator.evaluate(item.getResultExpression());
		if (resultVal != null)
		{
			// The scoreless expression must give a Boolean or null, since any other type fails the
			// cast; null counts as not scoreless.
			Boolean scorelessVal = (Boolean) calculator.evaluate(item.getScorelessExpression());
			char result = interpretResult(resultVal);
			boolean scoreless = scorelessVal == null ? false : scorelessVal.booleanValue();
			dataItem = new SparkWinLossDataItem(result, scoreless);
		}
		
		return dataItem;
	}
	
	protected char interpretResult(Object resultValue)
	{
		if (log.isDebugEnabled())
		{
			log.debug("Interpreting win/loss result value \"" + resultValue + "\" of type " + resultValue.getClass().getName());
		}
		ExtensionsRegistry extensionsRegistry = ExtensionsEnvironment.getExtensionsRegistry();
		// Interpreters are tried in the registry's order and the first whose supportsValue accepts
		// the value decides; if none does, a runtime exception names the value and its type.
		List<WinLossResultInterpreter> resultInterpreters = extensionsRegistry.getExtensions(WinLossResultInterpreter.class);
		
		for (WinLossResultInterpreter interpreter : resultInterpreters)
		{
			if (interpreter.supportsValue(resultValue))
			{
				char result = interpreter.interpretResult(resultValue);
				if (log.isDebugEnabled())
				{
					log.debug("Interpreter " + interpreter + " returned " + result);
				}
				return result;
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("Interpreter " + interpreter + " does not support value");
				}
			}
		}
		
		throw new JRRuntimeException("Unrecognized win/loss value \"" + resultValue + "\" of type " + resultValue.getClass().getName());
	}
	

	@Override
	protected void customIncrement() 
	{
		if (evaluatedItems != null)
		{
			items.addAll(evaluatedItems);
		}
	}

	@Override
	public void collectExpressions(JRExpressionCollector collector) 
	{
		// not needed
		throw new UnsupportedOperationException();
	}

	public void finish() 
	{
		// Goes through the inherited increment so that customIncrement appends the pending
		// evaluated items.
		super.increment();
	}
	
	
	public List<SparkWinLossDataItem> getWinLossItems()
	{
		return items;
	}

}
