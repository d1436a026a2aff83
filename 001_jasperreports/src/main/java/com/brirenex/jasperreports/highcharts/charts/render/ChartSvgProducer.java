/*
 * Declares the contract for rendering a generic chart print element, within an exporter context,
 * to SVG markup returned as a string.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface ChartSvgProducer
{

	String getChartSvg(JRExporterContext exporterContext, JRGenericPrintElement element) throws JRException;

}
