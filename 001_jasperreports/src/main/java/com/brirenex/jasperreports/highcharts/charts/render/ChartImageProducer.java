/*
 * Declares the contract for turning a generic chart print element into a JRPrintImage during
 * export; any failure is reported as a JRException.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface ChartImageProducer
{

	JRPrintImage getChartImage(JRExporterContext exporterContext, JRGenericPrintElement element) throws JRException;

}
