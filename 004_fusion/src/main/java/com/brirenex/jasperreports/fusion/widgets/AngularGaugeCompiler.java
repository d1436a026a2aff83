/*
 * Compiles an angular gauge for the report compiler. collectExpressions registers every expression
 * the gauge uses, verify reports missing or invalid parts, and toCompiledComponent builds the
 * compiled StandardAngularGauge from the design object. Color ranges and trend points always go to
 * the main collector. Dial expressions go to the values dataset's own collector when a dataset is
 * set, so they are compiled against that dataset and not the main report.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class AngularGaugeCompiler extends AbstractWidgetCompiler
{

	@Override
	public void collectExpressions(Component component,
			JRExpressionCollector collector)
	{
		AngularGauge widget = (AngularGauge) component;
		collectBaseWidgetExpressions(widget, collector);
		
		FusionUtils.collectColorRangeExpressions(
				widget.getColorRanges(), collector);
		
		WidgetDataset valuesDataset = widget.getValuesDataset();
		// With no values dataset, dial expressions are compiled in the main report context.
		if (valuesDataset == null) {
			collectDials(widget.getDials(), collector);
		} else {
			// Registers the dataset's own expressions first; the dials then use the collector for
			// the dataset's context.
			collector.collect(valuesDataset);
			JRExpressionCollector datasetCollector = collector.getCollector(valuesDataset);
			collectDials(widget.getDials(), datasetCollector);
		}
		
		FusionUtils.collectTrendPointExpressions(
				widget.getTrendPoints(), collector);
	}
	
	/**
	 * For each dial, adds its value expression, its hyperlink expressions and its property
	 * expressions to whichever collector the caller passes.
	 */
	protected void collectDials(List<AngularDial> dials, 
			JRExpressionCollector collector)
	{
		for (AngularDial dial : dials) {
			collector.addExpression(dial.getValueExpression());
			collector.collectHyperlink(dial.getHyperlink());
			FusionUtils.collectProperties(dial.getDialProperties(), collector);
		}
	}

	@Override
	public Component toCompiledComponent(Component component,
			JRBaseObjectFactory baseFactory)
	{
		return new StandardAngularGauge(
				(AngularGauge) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier) {
		AngularGauge gauge = (AngularGauge) component;
		verifyBaseWidget(gauge, verifier);
		
		FusionUtils.verifyColorRanges(gauge.getColorRanges(), verifier);
		
		if (gauge.getValuesDataset() != null) {
			verifier.verifyElementDataset(gauge.getValuesDataset());
		}
		
		// verifyExpression records "Dial value expression missing" against a dial whose value
		// expression is absent; the other dials are still checked.
		for (AngularDial dial : gauge.getDials()) {
			FusionUtils.verifyProperties(dial.getDialProperties(), verifier);
			verifier.verifyExpression(dial.getValueExpression(), dial, 
					"Dial value expression missing");
			verifier.verifyHyperlink(dial.getHyperlink());
		}
		
		FusionUtils.verifyTrendPoints(gauge.getTrendPoints(), verifier);
	}

}
