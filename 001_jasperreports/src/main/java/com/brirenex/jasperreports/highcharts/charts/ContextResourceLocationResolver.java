/*
 * Builds a resource URL relative to the web application's context path. It reads a configured URL
 * from a property named after the source, then finds the context path, first in the report context
 * and otherwise from the request. It returns null when the exporter context, the property or the
 * context path is missing.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.HighChartsUtils;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class ContextResourceLocationResolver extends AbstractResourceLocationResolver
{
	/**
	 * Appended to the source to form the property name. For example, source "chart" reads property
	 * "chart$context.url".
	 */
	public static final String PROPERTY_SUFFIX_CONTEXT_URL = "$context.url";
	
	@Override
	protected String getBaseResourceLocation(JRExporterContext exporterContext, String source)
	{
		if(exporterContext == null)
		{
			return null;
		}
		
		String propertyName = source + PROPERTY_SUFFIX_CONTEXT_URL;
		JasperReportsContext jasperReportsContext = exporterContext.getJasperReportsContext();
		JRPropertiesUtil propertiesUtil = JRPropertiesUtil.getInstance(jasperReportsContext);
		String contextUrl = propertiesUtil.getProperty(propertyName);

		if (contextUrl == null)
		{
			return null;
		}

		String contextPath = null;
		// A context path stored as a report context parameter takes precedence over the one taken
		// from the request.
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		if (reportContext != null)
		{
			contextPath = (String) reportContext.getParameterValue("net.sf.jasperreports.web.app.context.path");
		}
		
		if (contextPath == null)
		{
			contextPath = HighChartsUtils.getRequestContextPath(exporterContext);
		}

		if(contextPath == null)
		{
			return null;
		}
		
		// For example, context path "/app" and property value "scripts/x.js" give
		// "/app/scripts/x.js". The property value should not begin with a slash, or the result
		// will contain a double slash.
		return contextPath + "/" + contextUrl;
	}

}
