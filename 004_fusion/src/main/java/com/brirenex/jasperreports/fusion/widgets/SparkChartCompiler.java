/*
 * Prepares spark charts for compilation. Base widget and trend line expressions go to the main
 * collector. Each value expression of the dataset goes to the dataset's own collector so it is
 * evaluated per dataset row. Verification checks the base widget and verifies trend lines against
 * Number.class. It reports a broken rule when no dataset is set, and otherwise verifies the
 * dataset and each of its value expressions.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class SparkChartCompiler extends AbstractWidgetCompiler
{

	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		SparkChart chart = (SparkChart) component;
		
		collectBaseWidgetExpressions(chart, collector);
		
		FusionUtils.collectTrendLineExpressions(chart.getTrendLines(), collector);

		SparkDataset dataset = chart.getDataset();
		if (dataset == null)
		{
			// A missing dataset is not treated as an error here, since verify reports it.
			// Collection just stops after the widget-level expressions.
			return;
		}
		collector.collect(dataset);
		
		JRExpressionCollector datasetCollector = collector.getCollector(dataset);
		for (JRExpression expression : dataset.getValueExpressions())
		{
			datasetCollector.addExpression(expression);
		}
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		return new StandardSparkChart((SparkChart) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		SparkChart chart = (SparkChart) component;
		
		verifyBaseWidget(chart, verifier);
		
		FusionUtils.verifyTrendLines(chart.getTrendLines(), verifier, Number.class);
		
		SparkDataset dataset = chart.getDataset();
		if (dataset == null)
		{
			verifier.addBrokenRule("Spark chart dataset is not set", chart);
		}
		else
		{
			verifier.verifyElementDataset(dataset);
			
			for (JRExpression expression : dataset.getValueExpressions())
			{
				verifier.verifyExpression(expression, dataset, "Value expression is null");
			}
		}
	}

}
