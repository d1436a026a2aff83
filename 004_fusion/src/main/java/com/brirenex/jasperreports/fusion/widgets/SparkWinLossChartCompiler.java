/*
 * Prepares win/loss spark charts for compilation. Base widget expressions go to the main
 * collector, and for each dataset item the result and scoreless expressions go to the dataset's
 * collector. Verification reports a missing dataset, or a null or empty item list, as broken
 * rules. Otherwise it checks each item's result expression with a message and its scoreless
 * expression with none.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class SparkWinLossChartCompiler extends AbstractWidgetCompiler
{

	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		SparkWinLossChart chart = (SparkWinLossChart) component;
		
		collectBaseWidgetExpressions(chart, collector);

		SparkWinLossDataset dataset = chart.getDataset();
		if (dataset == null)
		{
			// Collection quietly stops without a dataset; verify is where that case gets reported.
			return;
		}
		collector.collect(dataset);
		
		JRExpressionCollector datasetCollector = collector.getCollector(dataset);
		for (SparkWinLossItem item : dataset.getWinLossItems())
		{
			datasetCollector.addExpression(item.getResultExpression());
			datasetCollector.addExpression(item.getScorelessExpression());
		}
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		return new StandardSparkWinLossChart((SparkWinLossChart) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		SparkWinLossChart chart = (SparkWinLossChart) component;
		
		verifyBaseWidget(chart, verifier);
		
		SparkWinLossDataset dataset = chart.getDataset();
		if (dataset == null)
		{
			verifier.addBrokenRule("Spark chart dataset is not set", chart);
		}
		else
		{
			verifier.verifyElementDataset(dataset);
			
			List<SparkWinLossItem> items = dataset.getWinLossItems();
			if (items == null || items.isEmpty())
			{
				verifier.addBrokenRule("No items defined in win/loss spark chart dataset", dataset);
			}
			else
			{
				for (SparkWinLossItem item : items)
				{
					verifier.verifyExpression(item.getResultExpression(), item, "Result expression is null");
					// Only the result expression carries a missing-expression message; the
					// scoreless one is passed with null.
					verifier.verifyExpression(item.getScorelessExpression(), item, null);
				}
			}
		}
	}

}
