package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionUtils;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Location resolver that uses the request context path to resolve the location
 * of chart Flash files.
 * <p>
 * The context path is taken from the <code>jr_app_domain</code> report context
 * parameter if present, otherwise from the request context path.
 * The location is obtained by joining the context path with the contents of a property defined by this location resolver.
 * 
 */
public class ContextFlashLocationResolver extends AbstractFlashLocationResolver
{

	/**
	 * This resolver uses this property to specify the location of chart Swf files 
	 * relative to the context path. 
	 */
	public static final String PROPERTY_CONTEXT_CHARTS_FLASH_URL = 
		"com.brirenex.jasperreports.fusion.charts.context.swf.url";

	public ContextFlashLocationResolver()
	{
	}
	
	/**
	 * Without an exporter context no request path is known, so this resolver never answers here.
	 */
	protected String getBaseChartsUrl(JasperReportsContext jasperReportsContext)
	{
		return null;
	}

	protected String getBaseChartsUrl(JRExporterContext exporterContext)
	{
		// A null exporter context returns null instead of failing.
		if (exporterContext == null)
		{
			return null;
		}
		
		String contextPath = FusionUtils.getRequestContextPath(exporterContext);
		
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		if (reportContext != null)
		{
			// The "jr_app_domain" parameter overrides the request path whenever it is present,
			// even if its value is null. A null value makes this resolver return null.
			if (reportContext.containsParameter("jr_app_domain"))
			{
				contextPath = (String) reportContext.getParameterValue("jr_app_domain");
			}
		}

		String contextUrl = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()
				).getProperty(PROPERTY_CONTEXT_CHARTS_FLASH_URL);
		// Both the context path and the property are required, otherwise null lets other resolvers
		// answer.
		if (contextPath != null && contextUrl != null)
		{
			// For example, context path "/app" and property "fusion/charts" give
			// "/app/fusion/charts". chartURL then appends the file name.
			return contextPath + "/" + contextUrl;
		}
		
		return null;
	}

}
