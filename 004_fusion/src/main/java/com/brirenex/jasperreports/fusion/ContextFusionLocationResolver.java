/*
 * Builds Fusion locations from the web request and two configuration properties. The URL joins the
 * request context path, or the jr_app_domain report parameter when present, with the context.url
 * property. The file path joins the request real path with the context.path property. Any missing
 * piece yields null, and the JasperReportsContext overload always returns null.
 */
package com.brirenex.jasperreports.fusion;

import java.io.File;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class ContextFusionLocationResolver implements FusionLocationResolver
{

	public static final String PROPERTY_CONTEXT_FUSION_URL = "com.brirenex.jasperreports.fusion.context.url";
	
	public static final String PROPERTY_CONTEXT_FUSION_PATH = "com.brirenex.jasperreports.fusion.context.path";
	
	@Override
	public String getFusionLocationUrl(JasperReportsContext jasperReportsContext) {
		return null;
	}

	@Override
	public String getFusionLocationUrl(JRExporterContext exporterContext) {
		if (exporterContext == null) {
			return null;
		}

		String contextPath = FusionUtils.getRequestContextPath(exporterContext);
		
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		// jr_app_domain replaces the request context path whenever it is present, even with a null
		// value, which then gives a null result below.
		if (reportContext != null && reportContext.containsParameter("jr_app_domain"))
		{
			contextPath = (String) reportContext.getParameterValue("jr_app_domain");
		}
		
		String contextUrl = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).getProperty(PROPERTY_CONTEXT_FUSION_URL);
		if (contextPath == null || contextUrl == null) {
			return null;
		}

		// Drops one trailing slash here and ensures one leading slash on the URL part: /app/ with
		// fusion and /app with /fusion both give /app/fusion.
		if (contextPath.endsWith("/")) {
			contextPath = contextPath.substring(0, contextPath.length() - 1);
		}
		
		return contextPath + ((contextUrl.startsWith("/")) ? contextUrl : ("/" + contextUrl));
	}

	@Override
	public String getFusionLocationPath(JRExporterContext exporterContext) {
		if (exporterContext == null) {
			return null;
		}

		String realPath = FusionUtils.getRequestRealPath(exporterContext);
		String contextPath = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).getProperty(PROPERTY_CONTEXT_FUSION_PATH);
		if (realPath == null || contextPath == null) {
			return null;
		}

		return realPath + File.separator + contextPath; 
	}

}
