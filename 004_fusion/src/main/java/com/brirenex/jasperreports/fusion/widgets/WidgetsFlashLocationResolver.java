/*
 * Contract for locating a widget's movie file by widget type name; implementations return null
 * when they cannot supply one.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface WidgetsFlashLocationResolver
{

	public String getWidgetFlashLocation(JasperReportsContext jasperReportsContext, String type);
	
	public String getWidgetFlashLocation(JRExporterContext exporterContext, String type);
	
}
