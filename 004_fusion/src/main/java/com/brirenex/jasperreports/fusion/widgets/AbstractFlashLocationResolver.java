/*
 * Builds widget movie URLs from a base location that subclasses supply and a map from widget type
 * to file name, which is injected through setWidgetFilenames. A null base yields null, so a
 * composite can try its next resolver.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Map;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public abstract class AbstractFlashLocationResolver implements WidgetsFlashLocationResolver
{
	/**
	 * Keys are widget type names and values are file names without the ".swf" extension; the map
	 * must be set before a base is found.
	 */
	private Map widgetFilenames;
	
	public String getWidgetFlashLocation(JasperReportsContext jasperReportsContext, String type)
	{
		String baseURL = getWidgetsBaseLocation(jasperReportsContext);
		return widgetURL(baseURL, type);
	}
	
	public String getWidgetFlashLocation(JRExporterContext exporterContext, String type)
	{
		String baseURL = getWidgetsBaseLocation(exporterContext);
		return widgetURL(baseURL, type);
	}
	

	protected String widgetURL(String baseURL, String type)
	{
		if (baseURL == null) {
			return null;
		}
		
		String filename = (String) widgetFilenames.get(type);
		
        // A slash is added only when missing, so base "swf" and file name "Gauge" give
        // "swf/Gauge.swf".
        return baseURL + (baseURL.endsWith("/") ? "" : "/") + filename + ".swf";
	}
	
	protected abstract String getWidgetsBaseLocation(JasperReportsContext jasperReportsContext);
	protected abstract String getWidgetsBaseLocation(JRExporterContext exporterContext);


	public Map getWidgetFilenames()
	{
		return widgetFilenames;
	}

	
	public void setWidgetFilenames(Map widgetFilenames)
	{
		this.widgetFilenames = widgetFilenames;
	}
	
	
}
