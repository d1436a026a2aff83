/*
 * Prepares single-value widgets for report compilation. collectExpressions registers the base
 * widget expressions, then routes the value expressions through collectValuesExpressions. These go
 * either into the main collector or, when a values dataset is set, into that dataset's own
 * collector so they are evaluated per dataset row. Subclasses override collectValuesExpressions to
 * add more per-value expressions. verify checks the base widget, the dataset if present, and the
 * value expression.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class SingleValueWidgetCompiler extends AbstractWidgetCompiler
{

	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		SingleValueWidget widget = (SingleValueWidget) component;
		
		collectBaseWidgetExpressions(widget, collector);

		WidgetDataset valuesDataset = widget.getValuesDataset();
		if (valuesDataset == null)
		{
			// collecting expressions on the widget, no dataset
			collectValuesExpressions(collector, widget);
		}
		else
		{
			// using a dataset for the values
			collector.collect(valuesDataset);
			
			JRExpressionCollector datasetCollector = collector.getCollector(valuesDataset);
			// collecting expressions on the values dataset
			collectValuesExpressions(datasetCollector, widget);
		}
	}

	/**
	 * Hook that adds per-value expressions; the collector passed in is the dataset collector
	 * whenever a values dataset exists.
	 */
	protected void collectValuesExpressions(JRExpressionCollector collector, SingleValueWidget widget)
	{
		collector.addExpression(widget.getValueExpression());
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		return new StandardSingleValueWidget((SingleValueWidget) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		SingleValueWidget widget = (SingleValueWidget) component;
		
		verifyBaseWidget(widget, verifier);
		
		if (widget.getValuesDataset() != null)
		{
			verifier.verifyElementDataset(widget.getValuesDataset());
		}
		
		verifier.verifyExpression(widget.getValueExpression(), widget, "Widget value expression missing");
	}

}
