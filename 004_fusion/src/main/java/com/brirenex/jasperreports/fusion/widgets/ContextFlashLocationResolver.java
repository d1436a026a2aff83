/*
 * Resolves the widgets base location relative to the web application. It joins the request context
 * path, or a "jr_app_domain" report parameter that overrides it, with a configured relative URL.
 * It returns null without an exporter context.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class ContextFlashLocationResolver extends AbstractFlashLocationResolver
{
	public static final String PROPERTY_CONTEXT_WIDGETS_FLASH_URL = "com.brirenex.jasperreports.fusion.widgets.context.swf.url"; 
	
	protected String getWidgetsBaseLocation(JasperReportsContext jasperReportsContext)
	{
		// There is no request to work from here, so this overload always declines.
		return null;
	}

	protected String getWidgetsBaseLocation(JRExporterContext exporterContext)
	{
		if (exporterContext == null) {
			return null;
		}
		
		String contextPath = FusionUtils.getRequestContextPath(exporterContext);
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		
		// A present parameter wins even when its value is null, and a null value then makes the
		// method return null.
		if (reportContext != null && reportContext.containsParameter("jr_app_domain")) {
			contextPath = (String) reportContext.getParameterValue("jr_app_domain");
		}
		
		String contextUrl = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).
				getProperty(PROPERTY_CONTEXT_WIDGETS_FLASH_URL);
		
		if (contextPath != null && contextUrl != null) {
			// Context "/app" and property value "w/swf" give "/app/w/swf", to which widgetURL
			// appends the file name.
			return contextPath + "/" + contextUrl; 
		}
		
		return null;
	}
	
}
