/*
 * Resolves map locations relative to the running web application. URLs join a request context
 * path, or a report-level domain override, with a configured relative URL. File paths join the
 * request's real path with a configured relative path. When there is no exporter context,
 * including every call to the JasperReportsContext overload, it returns null so that a composite
 * can try another resolver.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.File;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class ContextFlashLocationResolver extends AbstractFlashLocationResolver
{
	public static final String PROPERTY_CONTEXT_MAPS_FLASH_URL = "com.brirenex.jasperreports.fusion.maps.context.swf.url"; 
	public static final String PROPERTY_CONTEXT_MAPS_FLASH_PATH = "com.brirenex.jasperreports.fusion.maps.context.swf.path";
	
	/**
	 * Without an exporter context there is no request to derive a path from, so this overload
	 * always declines.
	 */
	protected String getBaseMapsURL(JasperReportsContext jasperReportsContext)
	{
		return null;
	}

	protected String getBaseMapsURL(JRExporterContext exporterContext)
	{
		if (exporterContext == null) {
			return null;
		}
		
		String contextPath = FusionUtils.getRequestContextPath(exporterContext);
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		
		// A "jr_app_domain" report parameter replaces the request context path even when its value
		// is null, and a null value then makes the method return null.
		if (reportContext != null && reportContext.containsParameter("jr_app_domain")) {
			contextPath = (String) reportContext.getParameterValue("jr_app_domain");
		}
		
		String contextUrl = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).
				getProperty(PROPERTY_CONTEXT_MAPS_FLASH_URL);
		
		// Both parts are required: context "/app" and property value "maps/swf" give
		// "/app/maps/swf", and mapURL then appends the file name.
		if (contextPath != null && contextUrl != null) {
			return contextPath + "/" + contextUrl; 
		}
		
		return null;
	}
	
	protected String getBaseMapsPath(JRExporterContext exporterContext)
	{
		if (exporterContext == null) {
			return null;
		}
		
		String realPath = FusionUtils.getRequestRealPath(exporterContext);
		
		String contextPath = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).
				getProperty(PROPERTY_CONTEXT_MAPS_FLASH_PATH);
		
		if (realPath != null && contextPath != null) {
			// This uses the platform file separator because the result is a filesystem path, not a
			// URL.
			return realPath + File.separator + contextPath; 
		}
		
		return null;
	}
	
}
