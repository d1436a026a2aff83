/*
 * Fills an angular gauge at report time and returns its dials, color ranges and trend points as
 * XML. Dials are evaluated directly in the fill context when there is no values dataset. Otherwise
 * the inner FillWidgetDataset evaluates every dial per record and appends the results to the
 * shared dials list. customEvaluateWidget must run before getDataXML, which reads the fields it
 * sets and first applies the dataset's final increment.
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

public class FillAngularGauge extends AbstractWidgetFillComponent
{
	
	/**
	 * Per-record dial collector: customInitialize resets the list, customEvaluate evaluates the
	 * current record's dials and customIncrement appends them to the enclosing gauge's dials.
	 */
	protected class FillWidgetDataset extends JRFillElementDataset
	{
		private List<AngularDialData> evaluatedDials;
		
		public FillWidgetDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}
		
		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			try
			{
				// Always uses default evaluation time. The JRException is wrapped because this
				// override may only throw JRExpressionEvalException.
				evaluatedDials = evaluateDials(calculator, JRExpression.EVALUATION_DEFAULT);
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}
		
		@Override
		protected void customIncrement()
		{
			addDatasetDials(evaluatedDials);
		}
		
		@Override
		protected void customInitialize()
		{
			initDatasetDials();
			
			// Drops any result still pending from a previous run.
			evaluatedDials = null;
		}
		
		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Calls super.increment(), which runs customIncrement so the last evaluated record's dials
		 * are added.
		 */
		public void finish()
		{
			super.increment();
		}
	}
	
	
	private final AngularGauge gauge;
	private final FillWidgetDataset valuesDataset;
	private List<ColorRangeItem> colorRanges;
	private List<AngularDialData> dials;
	private List<TrendPointData> trendPoints;
	
	public FillAngularGauge(AngularGauge gauge, JRFillObjectFactory factory)
	{
		super(gauge, factory);
		
		this.gauge = gauge;
		
		// Without a dataset, dials are evaluated in customEvaluateWidget. With one, the dataset is
		// registered with the factory so the fill engine drives its lifecycle.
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
	
	public FillAngularGauge(FillAngularGauge fillGauge, JRFillCloneFactory factory)
	{
		super(fillGauge, factory);
		
		this.gauge = fillGauge.gauge;
		
		// Only dataset-less gauges can be cloned, so every clone has a null valuesDataset.
		if (fillGauge.valuesDataset != null)
		{
			throw new UnsupportedOperationException("Dataset-backed widgets cannot be cloned");
		}
		this.valuesDataset = null;
	}
	
	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		// Color ranges and trend points are evaluated once in the fill context, even when dials
		// come from a dataset.
		colorRanges = FusionUtils.evaluateColorRanges(gauge.getColorRanges(), fillContext, evaluation);
		trendPoints = FusionUtils.evaluateTrendPoints(gauge.getTrendPoints(), fillContext, evaluation);
		
		if (valuesDataset == null)
		{
			dials = evaluateDials(fillContext, evaluation);
		}
		else
		{
			// Runs the dataset, which resets dials and then fills it record by record through the
			// inner class.
			valuesDataset.evaluateDatasetRun(evaluation);
		}
	}
	
	/**
	 * Dials whose value evaluates to null are dropped, so three defined dials with the second
	 * yielding null give a two-item list. A value that is not a Number fails the cast.
	 */
	protected List<AngularDialData> evaluateDials(JRFillExpressionEvaluator evaluator,
			byte evaluationType) throws JRException
	{
		List<AngularDial> gaugeDials = gauge.getDials();
		List<AngularDialData> dials = new ArrayList<AngularDialData>(gaugeDials.size());
		
		for (AngularDial gaugeDial : gaugeDials)
		{
			Number dialValue = (Number) evaluator.evaluate(gaugeDial.getValueExpression(), evaluationType);
			if (dialValue != null)
			{
				JRPrintHyperlink printHyperlink = JRFillHyperlinkHelper.evaluateHyperlink(
						gaugeDial.getHyperlink(), evaluator, evaluationType);
				
				Map<String, Object> properties = 
						FusionUtils.evaluateProperties(gaugeDial.getDialProperties(), evaluator, evaluationType);
				
				AngularDialData dialData = new AngularDialData(dialValue, printHyperlink, properties);
				dials.add(dialData);
			}
		}
		return dials;
	}
	
	protected void initDatasetDials()
	{
		dials = new ArrayList<AngularDialData>();
	}
	
	protected void addDatasetDials(List<AngularDialData> evaluatedDials)
	{
		dials.addAll(evaluatedDials);
	}
	
	@Override
	protected String getDataXML()
	{
		if (valuesDataset != null)
		{
			valuesDataset.finish();
		}
		
		AngularGaugeData data = new AngularGaugeData(widgetProperties, hyperlink, 
				colorRanges, dials, trendPoints);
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
		// One hyperlink per kept dial, in dial order.
		List<JRPrintHyperlink> hyperlinks = new ArrayList<JRPrintHyperlink>();
		for (AngularDialData dial : dials)
		{
			hyperlinks.add(dial.getHyperlink());
		}
		return hyperlinks;
	}
}
