package com.brirenex.jasperreports.fusion.charts;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Resolver for the location of Flash files used to render fusion charts.
 * 
 * 
 */
public interface ChartFlashLocationResolver
{
	/**
	 * Returns the location of the Flash file to use for rendering a chart.
	 * 
	 * @param jasperReportsContext the JasperReports context
	 * @param type the fusion chart type
	 * @param multiSeries a flag indicating whether this is a multi series chart or not
	 * @return the location of the Flash file
	 */
	String getChartFlashLocation(JasperReportsContext jasperReportsContext, String type, boolean multiSeries);

	/**
	 * Returns the location of the Flash file to use for rendering a chart.
	 * 
	 * @param exporterContext the Jasper Reports exporter context
	 * @param type the fusion chart type
	 * @param multiSeries a flag indicating whether this is a multi series chart or not
	 * @return the location of the Flash file
	 */
	String getChartFlashLocation(JRExporterContext exporterContext, String type, boolean multiSeries);

}
