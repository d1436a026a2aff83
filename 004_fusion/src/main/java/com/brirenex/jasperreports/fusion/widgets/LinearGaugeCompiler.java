/*
 * Compile-time support for linear gauges: gathers the expressions to compile, verifies the design
 * and converts it to a StandardLinearGauge. The collector that receives pointer expressions
 * depends on whether a values dataset is present, matching how FillLinearGauge evaluates pointers.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class LinearGaugeCompiler extends AbstractWidgetCompiler
{
	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		LinearGauge gauge = (LinearGauge) component;
		collectBaseWidgetExpressions(gauge, collector);
		
		FusionUtils.collectColorRangeExpressions(gauge.getColorRanges(), collector);
		
		// With a dataset, pointer expressions go to that dataset's collector, because the fill
		// side evaluates them per record with the dataset calculator. Color ranges and trend
		// points stay in the main collector.
		WidgetDataset valuesDataset = gauge.getValuesDataset();
		if (valuesDataset == null)
		{
			collectPointers(gauge.getPointers(), collector);
		}
		else
		{
			collector.collect(valuesDataset);
			JRExpressionCollector datasetCollector = collector.getCollector(valuesDataset);
			collectPointers(gauge.getPointers(), datasetCollector);
		}
		
		FusionUtils.collectTrendPointExpressions(gauge.getTrendPoints(), collector);
	}
	
	/**
	 * Adds each pointer's value expression, hyperlink and property expressions to whichever
	 * collector is passed in.
	 */
	protected void collectPointers(List<LinearPointer> pointers,
			JRExpressionCollector collector)
	{
		for (LinearPointer pointer : pointers)
		{
			collector.addExpression(pointer.getValueExpression());
			collector.collectHyperlink(pointer.getHyperlink());
			FusionUtils.collectProperties(pointer.getProperties(), collector);
		}
	}
	
	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		return new StandardLinearGauge((LinearGauge) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		LinearGauge gauge = (LinearGauge) component;
		verifyBaseWidget(gauge, verifier);
		
		FusionUtils.verifyColorRanges(gauge.getColorRanges(), verifier);
		
		if (gauge.getValuesDataset() != null)
		{
			verifier.verifyElementDataset(gauge.getValuesDataset());
		}
		
		// Every pointer needs a value expression, with or without a dataset.
		for (LinearPointer pointer : gauge.getPointers())
		{
			FusionUtils.verifyProperties(pointer.getProperties(), verifier);
			verifier.verifyExpression(pointer.getValueExpression(), pointer, 
					"Pointer value expression missing");
			verifier.verifyHyperlink(pointer.getHyperlink());
		}
		
		FusionUtils.verifyTrendPoints(gauge.getTrendPoints(), verifier);
	}
}
