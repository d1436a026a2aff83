/*
 * Holds one series property during filling and caches its evaluated value when the property is
 * expression-typed. Other value types are never evaluated here, so for them getExpressionValue
 * keeps returning null.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesPropertyValueType;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.component.FillContext;

class FillContributorProperty
{
	private final ChartSeriesProperty seriesProperty;
	/**
	 * Overwritten on each evaluate call for expression properties, so it holds only the latest
	 * evaluation's result.
	 */
	private Object expressionValue;
	
	public FillContributorProperty(ChartSeriesProperty seriesProperty)
	{
		this.seriesProperty = seriesProperty;
	}
	
	public void evaluate(FillContext fillContext, byte evaluation) throws JRException
	{
		// Properties of other value types skip evaluation and keep whatever expressionValue
		// already holds.
		if(seriesProperty.getValueType() == ChartSeriesPropertyValueType.EXPRESSION)
		{
			JRExpression valueExpression = seriesProperty.getValueExpression();
			// A property with no expression yields null instead of an evaluation error.
			expressionValue = valueExpression == null ? null : fillContext.evaluate(valueExpression, evaluation);
		}
	}
	
	public Object getExpressionValue()
	{
		return expressionValue;
	}
}
