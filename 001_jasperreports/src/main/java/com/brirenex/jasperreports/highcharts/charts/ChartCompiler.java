/*
 * Handles a chart component at report compile time. It collects every expression the chart
 * contains so they can be compiled, copies the design component into a compiled
 * StandardChartComponent through the base object factory, and checks the design for broken rules.
 * Each of the three methods casts its argument to ChartComponent, so they accept only chart
 * components.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.ChartProperty;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.analytics.dataset.MultiAxisData;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentCompiler;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

/**
 * Default JR chart compiler.
 *
 */
public class ChartCompiler implements ComponentCompiler
{
	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector) 
	{
		ChartComponent chart = (ChartComponent) component;
		
		collector.collectHyperlink(chart.getHyperlink());
		
		Iterator<ChartSetting> settingsIt = chart.getChartSettings().iterator();
		while (settingsIt.hasNext())
		{
			ChartSetting setting = settingsIt.next();
			Iterator<ChartProperty> propertyIt = setting.getProperties().iterator();
			while (propertyIt.hasNext())
			{
				ChartProperty property = propertyIt.next();
				collector.addExpression(property.getValueExpression());
			}
		}

		// Series expressions sit three levels down: series, then contributors, then contributor
		// properties, and each property adds its value expression.
		for(ChartSeries chartSeries : chart.getChartSeries())
		{
			for(ChartSeriesContributor chartSeriesContributor : chartSeries.getContributors())
			{
				for(ChartSeriesProperty property : chartSeriesContributor.getContributorProperties())
				{
					collector.addExpression(property.getValueExpression());
				}
			}
		}
		
		collector.collect(chart.getMultiAxisData());
		collector.addExpression(chart.getMultiAxisDataSourceExpression());
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory) 
	{		
		ChartComponent chart = (ChartComponent) component;
		StandardChartComponent compiledChart = new StandardChartComponent(chart, baseFactory);
		
		return compiledChart;
	}

	@Override
	public void verify(Component component, JRVerifier verifier) 
	{
		ChartComponent chart = (ChartComponent) component;
		String type = chart.getType();
		// A null type passes; only a non-null type that ChartType does not recognize is reported.
		if (type != null && !ChartType.isTypeSupported(type)) {
			verifier.addBrokenRule(
					"Chart type \"" + type + "\" not supported", 
					chart);
		}
		
		EvaluationTimeEnum evaluationTime = chart.getEvaluationTimeValue();
		// AUTO is rejected outright. GROUP also needs a group name that is non-empty and present
		// in the report design's groups map; for example, evaluationGroup "region" fails unless
		// the design defines a group called region.
		if (evaluationTime == EvaluationTimeEnum.AUTO)
		{
			verifier.addBrokenRule(
					"Auto evaluation time is not supported for charts", 
					chart);
		}
		else if (evaluationTime == EvaluationTimeEnum.GROUP)
		{
			String evaluationGroup = chart.getEvaluationGroup();
			if (evaluationGroup == null || evaluationGroup.length() == 0)
			{
				verifier.addBrokenRule(
						"No evaluation group set for chart", 
						chart);
			}
			else if (!verifier.getReportDesign().getGroupsMap().containsKey(evaluationGroup))
			{
				verifier.addBrokenRule(
						"Chart evalution group \"" + evaluationGroup + "\" not found", 
						chart);
			}
		}
		
		verifier.verifyHyperlink(chart.getHyperlink());
		
		MultiAxisData multiAxisData = chart.getMultiAxisData();
		JRExpression multiAxisDataSourceExpression = chart.getMultiAxisDataSourceExpression();
		// Multi-axis data and a data source expression exclude each other. The data is verified on
		// its own, and having both adds a broken rule, while an expression on its own is verified
		// as an ordinary expression.
		if (multiAxisData != null)
		{
			verifier.verify(multiAxisData);
			
			if (multiAxisDataSourceExpression != null)
			{
				verifier.addBrokenRule("Charts cannot have both a multi axis data definition "
						+ "and a multi axis data source expression", chart);
			}
		}
		else if (multiAxisDataSourceExpression != null)
		{
			verifier.verifyExpression(multiAxisDataSourceExpression, chart, null);
		}
	}

}
