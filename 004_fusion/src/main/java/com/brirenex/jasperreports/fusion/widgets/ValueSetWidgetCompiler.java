/*
 * Compile-time support for value-set widgets. It collects the expressions of the base widget and
 * of each ValueSet, checks the design, and builds the compiled StandardValueSetWidget. Expressions
 * of the value sets are registered under the dataset's own collector.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class ValueSetWidgetCompiler extends AbstractWidgetCompiler
{

	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		ValueSetWidget widget = (ValueSetWidget) component;
		
		collectBaseWidgetExpressions(widget, collector);
		
		ValueSetDataset dataset = widget.getDataset();
		// With no dataset, only the base widget expressions are collected; verify reports the
		// missing dataset as a broken rule.
		if (dataset == null)
		{
			return;
		}
		collector.collect(dataset);
		
		// The value, label, hyperlink and property expressions go to the collector for this
		// dataset rather than the main one.
		JRExpressionCollector datasetCollector = collector.getCollector(dataset);
		
		for (ValueSet valueSet : dataset.getValueSets())
		{
			datasetCollector.addExpression(valueSet.getValueExpression());
			datasetCollector.addExpression(valueSet.getLabelExpression());
			datasetCollector.collectHyperlink(valueSet.getHyperlink());
			FusionUtils.collectProperties(valueSet.getProperties(), datasetCollector);
		}
	}

	@Override
	public Component toCompiledComponent(Component component,
			JRBaseObjectFactory baseFactory)
	{
		return new StandardValueSetWidget((ValueSetWidget) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		ValueSetWidget widget = (ValueSetWidget) component;
		
		verifyBaseWidget(widget, verifier);
		
		ValueSetDataset dataset = widget.getDataset();
		if (dataset == null)
		{
			// A null dataset is reported, and the per-set checks below are skipped.
			verifier.addBrokenRule("Widget dataset is not set", widget);
		}
		else
		{
			verifier.verifyElementDataset(dataset);
			
			for (ValueSet valueSet : dataset.getValueSets())
			{
				verifier.verifyExpression(valueSet.getValueExpression(), valueSet, "Value expression missing");
				// The null message means a missing label expression is not reported, while a
				// missing value expression is.
				verifier.verifyExpression(valueSet.getLabelExpression(), valueSet, null);
				verifier.verifyHyperlink(valueSet.getHyperlink());
				FusionUtils.verifyProperties(valueSet.getProperties(), verifier);
			}
		}
	}

}
