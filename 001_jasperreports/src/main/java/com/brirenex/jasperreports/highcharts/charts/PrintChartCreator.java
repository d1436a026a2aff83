/*
 * Produces the PrintChart of a generic print element for an exporter, given interactive and
 * lazy-dataset flags, and names its configuration variable.
 */
package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface PrintChartCreator {

	PrintChart getPrintChart(JRExporterContext exporterContext, JRGenericPrintElement element, 
			boolean interactive, boolean lazyDataset);
	
	String getHighchartsConfigVarName(JRGenericPrintElement element);
	
}
