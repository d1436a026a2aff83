/*
 * Fills a widget that shows one number and writes it as XML, together with the base properties and
 * hyperlink. Without a values dataset, the value expression is evaluated once in the fill context.
 * Otherwise the inner dataset evaluates it per record and keeps the last value. Subclasses extend
 * customEvaluateWidget and getDataXML and read the protected value field.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRGenericElementType;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SingleValueFillWidget extends AbstractWidgetFillComponent
{
	/**
	 * Routes each lifecycle hook to the enclosing widget's dataset methods, which subclasses may
	 * override.
	 */
	protected class FillWidgetDataset extends JRFillElementDataset
	{	
		public FillWidgetDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}
		
		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			datasetEvaluate(calculator);
		}
		
		@Override
		protected void customIncrement()
		{
			datasetIncrement();
		}
		
		@Override
		protected void customInitialize()
		{
			datasetInitialize();
		}

		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		public void finish()
		{
			super.increment();
		}
	}
	
	
	public static final JRGenericElementType THERMOMETER_PRINT_TYPE =
		new JRGenericElementType("http://brirenex.com/fusion", "thermometer");
	

	private final SingleValueWidget widget;
	private final FillWidgetDataset valuesDataset;
	/**
	 * Value evaluated for the current record, copied into value only on increment.
	 */
	private Number datasetValue;
	
	/**
	 * Number written to the XML. It stays null after datasetInitialize until a record is
	 * incremented.
	 */
	protected Number value;

	protected SingleValueFillWidget(SingleValueWidget widget, JRFillObjectFactory factory)
	{
		super(widget, factory);
		
		this.widget = widget;

		if (widget.getValuesDataset() == null)
		{
			this.valuesDataset = null;
		}
		else
		{
			this.valuesDataset = new FillWidgetDataset(widget.getValuesDataset(), factory);
			factory.registerElementDataset(valuesDataset);
		}
	}

	public SingleValueFillWidget(SingleValueFillWidget fillWidget, JRFillCloneFactory factory)
	{
		super(fillWidget, factory);
		
		this.widget = fillWidget.widget;
		
		// Cloning is allowed only without a dataset, so clones always get value through
		// directEvaluate.
		if (fillWidget.valuesDataset != null)
		{
			throw new UnsupportedOperationException("Dataset-backed widgets cannot be cloned");
		}
		this.valuesDataset = null;
		
	}
	
	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		if (valuesDataset == null)
		{
			directEvaluate(evaluation);
		}
		else
		{
			valuesDataset.evaluateDatasetRun(evaluation);
		}
	}
	
	protected void directEvaluate(byte evaluation) throws JRException
	{
		// A result that is not a Number fails the cast; a null result leaves value null.
		value = (Number) fillContext.evaluate(widget.getValueExpression(), evaluation);
	}

	@Override
	protected boolean toPrint()
	{
		return true;
	}
	
	@Override
	protected String getDataXML() 
	{
		finishValuesDataset();
		
		SingleValueWidgetData data = new SingleValueWidgetData(
				widgetProperties, hyperlink, value);
		
		return getXmlGenerator().generateXml(data);
	}
	
	/**
	 * Flushes the pending increment so value reflects the last evaluated record; every widget
	 * filled from a dataset calls it before writing its data.
	 */
	protected void finishValuesDataset()
	{
		if (valuesDataset != null)
		{
			valuesDataset.finish();
		}
	}
	
	protected void datasetEvaluate(JRCalculator calculator) throws JRExpressionEvalException
	{
		datasetValue = (Number)calculator.evaluate(widget.getValueExpression());
	}
	
	protected void datasetIncrement()
	{
		// Later records overwrite earlier ones, so a run over values 4, 7 and 2 ends with 2.
		value = datasetValue;
	}
	
	protected void datasetInitialize()
	{
		// Resetting here means a dataset run with no records writes a null value.
		value = null;
	}

	@Override
	protected List<JRPrintHyperlink> getWidgetHyperlinks()
	{
		// Single-value widgets have no per-item links, so this returns null rather than a list.
		return null;
	}
}
