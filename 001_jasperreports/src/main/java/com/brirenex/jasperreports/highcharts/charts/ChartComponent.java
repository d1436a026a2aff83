/*
 * Defines the chart model that the XML writer and the compiler read: chart type, evaluation
 * timing, hyperlink, named settings, multi-axis data or its data source expression, and series.
 * The Integer and Boolean getters use wrapper return types, which leave room for a null value.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.analytics.dataset.MultiAxisData;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public interface ChartComponent extends Component, JRCloneable
{
	String getType();
	
	EvaluationTimeEnum getEvaluationTimeValue();
	
	String getEvaluationGroup();
	
	List<ChartSetting> getChartSettings();
	
	JRHyperlink getHyperlink();
	
	Integer getRowLevel();

	Integer getColumnLevel();

	MultiAxisData getMultiAxisData();
	
	JRExpression getMultiAxisDataSourceExpression();
	
	List<ChartSeries> getChartSeries();
	
	Integer getPreferredHeight();
	
	Boolean getDetailChartEnabled();	
}
