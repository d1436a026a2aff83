/*
 * Fills a linear gauge at report time and returns its pointers, color ranges and trend points as
 * XML. Without a values dataset, pointers are evaluated once from the fill context. With one, the
 * inner FillWidgetDataset evaluates every pointer per record and appends them to the shared
 * pointers list. customEvaluateWidget must run before getDataXML, which reads those fields after
 * applying the dataset's last increment.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRangeItem;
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
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillExpressionEvaluator;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class FillLinearGauge extends AbstractWidgetFillComponent
{
	
	/**
	 * Per-record pointer collector: customInitialize resets the enclosing gauge's list,
	 * customEvaluate evaluates the current record's pointers and customIncrement appends them.
	 */
	protected class FillWidgetDataset extends JRFillElementDataset
	{
		private List<LinearPointerData> evaluatedPointers;
		
		public FillWidgetDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}
		
		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			try
			{
				// Default evaluation time is used regardless of the widget's own evaluation. The
				// checked JRException is wrapped since this override may only throw
				// JRExpressionEvalException.
				evaluatedPointers = evaluatePointers(calculator, JRExpression.EVALUATION_DEFAULT);
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}
		
		@Override
		protected void customIncrement()
		{
			addDatasetPointers(evaluatedPointers);
		}
		
		@Override
		protected void customInitialize()
		{
			initDatasetPointers();
			
			// Drops any result still pending from a previous run.
			evaluatedPointers = null;
		}
		
		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Calls super.increment(), so customIncrement adds the pointers of the last evaluated
		 * record.
		 */
		public void finish()
		{
			super.increment();
		}
	}
	
	
	private final LinearGauge gauge;
	private final FillWidgetDataset valuesDataset;
	private List<ColorRangeItem> colorRanges;
	private List<LinearPointerData> pointers;
	private List<TrendPointData> trendPoints;
	
	public FillLinearGauge(LinearGauge gauge, JRFillObjectFactory factory)
	{
		super(gauge, factory);
		
		this.gauge = gauge;
		
		// Registering the dataset with the factory lets the fill engine run it; without one,
		// pointers come from evaluatePointers in customEvaluateWidget.
		if (gauge.getValuesDataset() == null)
		{
			this.valuesDataset = null;
		}
		else
		{
			this.valuesDataset = new FillWidgetDataset(gauge.getValuesDataset(), factory);
			factory.registerElementDataset(valuesDataset);
		}
	}
	
	public FillLinearGauge(FillLinearGauge fillGauge, JRFillCloneFactory factory)
	{
		super(fillGauge, factory);
		
		this.gauge = fillGauge.gauge;
		
		// Cloning works only for gauges without a dataset, so a clone never has a valuesDataset.
		if (fillGauge.valuesDataset != null)
		{
			throw new UnsupportedOperationException("Dataset-backed widgets cannot be cloned");
		}
		this.valuesDataset = null;
	}	
	
	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		// Ranges and trend points use the fill context in both modes; only pointers may come from
		// the dataset.
		colorRanges = FusionUtils.evaluateColorRanges(gauge.getColorRanges(), fillContext, evaluation);
		trendPoints = FusionUtils.evaluateTrendPoints(gauge.getTrendPoints(), fillContext, evaluation);
		
		if (valuesDataset == null)
		{
			pointers = evaluatePointers(fillContext, evaluation);
		}
		else
		{
			// The run reinitializes pointers and fills it through the inner dataset's hooks.
			valuesDataset.evaluateDatasetRun(evaluation);
		}
	}
	
	/**
	 * Pointers whose value is null are skipped, so four defined pointers with one null value yield
	 * three entries. A value that is not a Number fails the cast.
	 */
	protected List<LinearPointerData> evaluatePointers(JRFillExpressionEvaluator evaluator,
			byte evaluationType) throws JRException
	{
		List<LinearPointer> gaugePointers = gauge.getPointers();
		List<LinearPointerData> pointers = new ArrayList<LinearPointerData>(gaugePointers.size());
		
		for (LinearPointer gaugePointer : gaugePointers)
		{
			Number pointerValue = (Number) evaluator.evaluate(gaugePointer.getValueExpression(), evaluationType);
			if (pointerValue != null)
			{
				JRPrintHyperlink printHyperlink = JRFillHyperlinkHelper.evaluateHyperlink(
						gaugePointer.getHyperlink(), evaluator, evaluationType);
				
				Map<String, Object> properties = 
						FusionUtils.evaluateProperties(gaugePointer.getProperties(), evaluator, evaluationType);
				
				LinearPointerData pointerData = new LinearPointerData(pointerValue, printHyperlink, properties);
				pointers.add(pointerData);
			}
		}
		return pointers;
	}
	
	protected void initDatasetPointers()
	{
		pointers = new ArrayList<LinearPointerData>();
	}
	
	protected void addDatasetPointers(List<LinearPointerData> evaluatedPointers)
	{
		pointers.addAll(evaluatedPointers);
	}
	
	@Override
	protected String getDataXML()
	{
		if (valuesDataset != null)
		{
			valuesDataset.finish();
		}
		
		LinearGaugeData data = new LinearGaugeData(widgetProperties, hyperlink, 
				colorRanges, pointers, trendPoints);
		return getXmlGenerator().generateXml(data);
	}
	
	@Override
	protected boolean toPrint()
	{
		return true;
	}
	
	@Override
	protected List<JRPrintHyperlink> getWidgetHyperlinks()
	{
		// Collects each kept pointer's hyperlink, keeping pointer order.
		List<JRPrintHyperlink> hyperlinks = new ArrayList<JRPrintHyperlink>();
		for (LinearPointerData pointer : pointers)
		{
			hyperlinks.add(pointer.getHyperlink());
		}
		return hyperlinks;
	}
}
