/*
 * Compiler support for chart components: collectExpressions registers the chart's expressions,
 * toCompiledComponent turns a design chart into a StandardChartComponent, and verify reports
 * broken design rules. Chart-level expressions go to the main collector, while dataset item
 * expressions go to the collector for that dataset, so they are evaluated in the dataset's scope.
 * Verification covers the type, evaluation time and group, hyperlinks, properties, trend lines and
 * each dataset item.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentCompiler;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public class ChartCompiler implements ComponentCompiler {
	

	public void collectExpressions(Component component,
			JRExpressionCollector collector) {
		// The cast assumes only ChartComponent instances are handed to this compiler; any other
		// component type throws ClassCastException.
		ChartComponent chart = (ChartComponent) component;

		collector.collectHyperlink(chart.getHyperlink());

		for (FusionProperty property : chart.getChartProperties()) {
			collector.addExpression(property.getValueExpression());
		}

		FusionUtils.collectTrendLineExpressions(chart.getTrendLines(), collector);

		// The dataset is collected first, then its item expressions are added to the collector
		// returned for that dataset rather than to the report-level one.
		ChartDataset dataset = chart.getDataset();
		collector.collect(dataset);
		JRExpressionCollector datasetCollector = collector.getCollector(dataset);

		for (ChartDatasetItem item : dataset.getDatasetItems()) {
			datasetCollector.addExpression(item.getSeriesExpression());
			datasetCollector.addExpression(item.getLabelExpression());
			datasetCollector.addExpression(item.getValueExpression());
			datasetCollector.addExpression(item.getDisplayValueExpression());
			datasetCollector.collectHyperlink(item.getHyperlink());
		}
	}

	public Component toCompiledComponent(Component component,
			JRBaseObjectFactory baseFactory) {
		ChartComponent chart = (ChartComponent) component;
		StandardChartComponent compiledChart = new StandardChartComponent(
				chart, baseFactory);
		return compiledChart;
	}

	public void verify(Component component, JRVerifier verifier) {
		ChartComponent chart = (ChartComponent) component;

		String type = chart.getType();
		// A missing type and an unsupported type are reported with different messages; only types
		// ChartType.isTypeSupported accepts pass.
		if (type == null) {
			verifier.addBrokenRule("Chart type not set", chart);
		} else if (!ChartType.isTypeSupported(type)) {
			verifier.addBrokenRule("Chart type \"" + type + "\" not supported",
					chart);
		}

		EvaluationTimeEnum evaluationTime = chart.getEvaluationTimeValue();
		// AUTO evaluation is rejected outright; GROUP needs a non-empty group name that exists in
		// the report design's groups map, and other evaluation times need no extra check.
		if (evaluationTime == EvaluationTimeEnum.AUTO) {
			verifier.addBrokenRule(
					"Auto evaluation time is not supported for charts", chart);
		} else if (evaluationTime == EvaluationTimeEnum.GROUP) {
			String evaluationGroup = chart.getEvaluationGroup();
			if (evaluationGroup == null || evaluationGroup.length() == 0) {
				verifier.addBrokenRule("No evaluation group set for chart",
						chart);
			} else {
				if (!verifier.getReportDesign().getGroupsMap()
						.containsKey(evaluationGroup)) {
					verifier.addBrokenRule("Chart evalution group \""
							+ evaluationGroup + " not found", chart);
				}
			}
		}

		verifier.verifyHyperlink(chart.getHyperlink());

		FusionUtils.verifyProperties(chart.getChartProperties(), verifier);

		// Number.class is passed as the expected value type for the trend line checks.
		FusionUtils.verifyTrendLines(chart.getTrendLines(), verifier,
				Number.class);

		ChartDataset dataset = chart.getDataset();
		verifier.verifyElementDataset(dataset);

		List<ChartDatasetItem> datasetItems = dataset.getDatasetItems();

		for (ChartDatasetItem datasetItem : datasetItems) {
			verify(verifier, datasetItem);
		}
	}

	/**
	 * Value and label expressions carry a message for when they are missing; series and display
	 * value expressions pass null instead.
	 */
	protected void verify(JRVerifier verifier, ChartDatasetItem datasetItem) {
		verifier.verifyExpression(datasetItem.getSeriesExpression(), datasetItem, null);
		verifier.verifyExpression(datasetItem.getValueExpression(), datasetItem, "Dataset item value expression missing");
		verifier.verifyExpression(datasetItem.getLabelExpression(), datasetItem, "Dataset item label expression missing");
		verifier.verifyExpression(datasetItem.getDisplayValueExpression(), datasetItem, null);
		verifier.verifyHyperlink(datasetItem.getHyperlink());
	}

}
