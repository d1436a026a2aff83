package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.widgets.gantt.GanttChartData;

/**
 * Has one overload per widget data type. Each new data class needs its own method here.
 */
public interface WidgetDataXmlGenerator
{
	
	// single value
	String generateXml(SingleValueWidgetData data);

	// angular gauge
	String generateXml(AngularGaugeData data);

	// linear gauge
	String generateXml(LinearGaugeData data);
	
	// value set
	String generateXml(ValueSetData data);
	
	// spark chart
	String generateXml(SparkChartData data);
	
	// spark win loss
	String generateXml(SparkWinLossData data);
	
	// gantt chart
	String generateXml(GanttChartData data);
	
}
