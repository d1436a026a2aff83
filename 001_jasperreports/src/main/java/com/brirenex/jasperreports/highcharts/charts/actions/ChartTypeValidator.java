/*
 * Extension point; each registered implementation checks a requested chart type change.
 */
package com.brirenex.jasperreports.highcharts.charts.actions;

public interface ChartTypeValidator
{
	void verify(ChartTypeChange change);
}
