/*
 * Registers Commons Digester rules that turn a chart component's XML into StandardChartComponent
 * objects. configureDigester passes control to addChartRules, which creates the chart and then
 * adds rules for its evaluation attributes, hyperlink, settings and their properties, multi-axis
 * data source expression and series tree. Each nested level follows the same steps: create the
 * object, copy its attributes, then hand it to its parent through a setter. Begin actions run in
 * the order the rules were added and end actions run in reverse, so the object is created first
 * and is still on the stack when set-next passes it to its parent.
 */
package com.brirenex.jasperreports.highcharts;

import com.brirenex.jasperreports.highcharts.charts.StandardChartComponent;
import com.brirenex.jasperreports.highcharts.charts.StandardChartSeries;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesPropertyValueType;
import com.brirenex.jasperreports.highcharts.charts.contributor.StandardChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.StandardChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardChartSetting;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.component.XmlDigesterConfigurer;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.xml.JRExpressionFactory;
import net.sf.jasperreports.engine.xml.JRHyperlinkFactory;
import net.sf.jasperreports.engine.xml.XmlConstantPropertyRule;

import org.apache.commons.digester.Digester;

/**
 * HC XML Digester configurer.
 *
 */
public class HighchartsXmlDigesterConfigurer implements XmlDigesterConfigurer
{
	public void configureDigester(Digester digester)
	{
		addChartRules(digester);
	}

	protected void addHyperlinkRules(Digester digester, String pattern)
	{
		addHyperlinkRules(digester, pattern, "setHyperlink");
	}

	/**
	 * Builds the hyperlink through JRHyperlinkFactory and passes it to the parent via
	 * setterMethod. The parameter type is given as JRHyperlink, so the parent's setter is looked
	 * up by that interface rather than by the concrete class.
	 */
	protected void addHyperlinkRules(Digester digester, String pattern, String setterMethod)
	{
		digester.addFactoryCreate(pattern, JRHyperlinkFactory.class);
		digester.addSetNext(pattern, setterMethod, JRHyperlink.class.getName());
	}
	
	protected void setEvaluationPropertiesRules(Digester digester, String pattern)
	{
		// The empty property-name array makes the generic attribute copier skip evaluationTime. It
		// is set only by the next rule, which converts the text into an EvaluationTimeEnum
		// constant and stores it through evaluationTimeValue.
		digester.addSetProperties(pattern, new String[]{"evaluationTime"}, new String[]{});
		digester.addRule(pattern, new XmlConstantPropertyRule("evaluationTime", "evaluationTimeValue", EvaluationTimeEnum.values()));
	}
	
	
	protected void addChartPropertyRules(Digester digester, String pattern, String settingSetter)
	{
		digester.addObjectCreate(pattern, StandardChartProperty.class);
		digester.addSetProperties(pattern);
		// The nested propertyExpression element becomes the property's value expression, because
		// the StandardChartProperty is on top of the stack while its child is processed.
		addExpressionRules(digester, pattern + "/propertyExpression", JRExpressionFactory.class, "setValueExpression");
		digester.addSetNext(pattern, settingSetter, ChartProperty.class.getName());
	}
	
	protected void addHighchartsSettingRules(Digester digester, String pattern, String settingSetter)
	{
		digester.addObjectCreate(pattern, StandardChartSetting.class);
		digester.addSetProperties(pattern);
		// A chartSetting may hold any number of chartProperty children, and each one is added to
		// the setting through addChartProperty.
		addChartPropertyRules(digester, pattern + "/chartProperty", "addChartProperty");
		digester.addSetNext(pattern, settingSetter, ChartSetting.class.getName());
	}
	
	protected void addExpressionRules(Digester digester, String pattern, Class<?> factoryClass, String setterMethod)
	{
		digester.addFactoryCreate(pattern, factoryClass);
		// With a parameter count of zero, setText receives the element's body text, so the
		// expression source is the text between the tags.
		digester.addCallMethod(pattern, "setText", 0);
		digester.addSetNext(pattern, setterMethod, JRExpression.class.getName());
	}

	protected void addChartRules(Digester digester)
	{
		// The leading wildcard matches a chart element under componentElement at any depth.
		String chartPattern = "*/componentElement/chart";
		
		digester.addObjectCreate(chartPattern, StandardChartComponent.class);
		
		setEvaluationPropertiesRules(digester, chartPattern);
		
		addHyperlinkRules(digester, chartPattern + "/hyperlink");
		
		String settingPattern = chartPattern + "/chartSetting";
		addHighchartsSettingRules(digester, settingPattern, "addChartSetting");
		
		addExpressionRules(digester, chartPattern + "/multiAxisDataSourceExpression", JRExpressionFactory.class, "setMultiAxisDataSourceExpression");
		
		addChartSeriesRules(digester, chartPattern);
	}
	
	protected void addChartSeriesRules(Digester digester, String chartPattern)
	{
		// chart/series
		String seriesPattern = chartPattern + "/series";
		digester.addObjectCreate(seriesPattern, StandardChartSeries.class);
		digester.addSetProperties(seriesPattern);
		// With no explicit parameter type, the parent's addChartSeries is matched against the
		// runtime class of the new series.
		digester.addSetNext(seriesPattern, "addChartSeries");
		
		// chart/series/contributor
		String contributorPattern = seriesPattern + "/contributor";
		digester.addObjectCreate(contributorPattern, StandardChartSeriesContributor.class);
		digester.addSetProperties(contributorPattern);
		digester.addSetNext(contributorPattern, "addSeriesContributor");
		
		
		// chart/series/contributor/contributorProperty
		String contributorPropertyPattern = contributorPattern + "/contributorProperty";
		digester.addObjectCreate(contributorPropertyPattern, StandardChartSeriesProperty.class);
		// valueType is handled like evaluationTime: the generic copier skips it, and the following
		// rule converts it to a ChartSeriesPropertyValueType constant.
		digester.addSetProperties(contributorPropertyPattern, new String[]{"valueType"}, new String[]{});
		digester.addRule(contributorPropertyPattern, 
				new XmlConstantPropertyRule("valueType", ChartSeriesPropertyValueType.values()));
		digester.addSetNext(contributorPropertyPattern, "addContributorProperty");

		// chart/series/contributor/contributorProperty/valueExpression
		addExpressionRules(digester, contributorPropertyPattern + "/valueExpression", 
				JRExpressionFactory.class, "setValueExpression");
		
	}
	
}
