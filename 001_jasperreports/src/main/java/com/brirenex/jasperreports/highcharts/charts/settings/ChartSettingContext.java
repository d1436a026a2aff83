/*
 * Gives a setting service what it needs while exporting one chart element: the exporter context,
 * the element and the chart type, plus sinks for script resources, script text and fonts, and a
 * way to mark the options as created.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface ChartSettingContext 
{

	JRExporterContext getExporterContext();
	
	JRGenericPrintElement getChartElement();

	String getChartType();
	
	String getHighchartsOptionsVariableName();

	void markHighchartsOptionsCreated();
	
	void addScriptResource(String resourceKey);
	
	void appendScript(String script);
	
	boolean isAppendingFonts();
	
	boolean useFontShortId();

	void appendFont(HtmlFontFamily fontFamily);

	boolean getDetailChartEnabled();
}
