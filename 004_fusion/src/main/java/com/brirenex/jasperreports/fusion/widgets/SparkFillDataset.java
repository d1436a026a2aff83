/*
 * Gathers spark chart numbers row by row during a dataset run. customInitialize starts an empty
 * list, customEvaluate evaluates every value expression for the current row into evaluatedValues,
 * and customIncrement appends that batch to the running list. finish runs one more increment once
 * the run is over, so the last evaluated row is added too.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SparkFillDataset extends JRFillElementDataset
{
	
	private final SparkDataset dataset;

	private List<Number> values;
	private List<Number> evaluatedValues;
	
	public SparkFillDataset(SparkDataset dataset, JRFillObjectFactory factory)
	{
		super(dataset, factory);
		this.dataset = dataset;
	}
	
	@Override
	protected void customInitialize()
	{
		values = new ArrayList<Number>();
	}
	
	@Override
	protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
	{
		List<JRExpression> expressions = dataset.getValueExpressions();
		evaluatedValues = new ArrayList<Number>(expressions.size());
		for (JRExpression expression : expressions)
		{
			Number value = (Number) calculator.evaluate(expression);
			// Null results are dropped. For example, a row whose expressions yield 5, null and 7
			// adds only 5 and 7.
			if (value != null)
			{
				evaluatedValues.add(value);
			}
		}
	}
	
	@Override
	protected void customIncrement()
	{
		// Guards increments that happen before any row has been evaluated.
		if (evaluatedValues != null)
		{
			values.addAll(evaluatedValues);
		}
	}

	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}
	
	public void finish()
	{
		// run one increment cycle
		super.increment();
	}

	public List<Number> getValues()
	{
		return values;
	}
}
