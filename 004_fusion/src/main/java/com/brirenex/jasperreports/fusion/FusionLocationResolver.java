/*
 * Finds where Fusion resources live: a URL from a reports context or an exporter context, and a
 * file path from an exporter context.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface FusionLocationResolver
{

	String getFusionLocationUrl(JasperReportsContext jasperReportsContext);
	
	String getFusionLocationUrl(JRExporterContext exporterContext);
	
	String getFusionLocationPath(JRExporterContext exporterContext);

}
