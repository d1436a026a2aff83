/*
 * Read-only view of a pending chart type change handed to validators. It exposes the report
 * context, request data, chart element and component, and the shared error collection.
 */
package com.brirenex.jasperreports.highcharts.charts.actions;

import com.brirenex.jasperreports.highcharts.charts.ChartComponent;

import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.web.actions.AbstractAction;

public interface ChartTypeChange
{

	ReportContext getReportContext();

	ChangeChartTypeData getChangeChartTypeData();

	JRComponentElement getChartElement();

	ChartComponent getChart();

	AbstractAction.ActionErrors getErrors();

}
