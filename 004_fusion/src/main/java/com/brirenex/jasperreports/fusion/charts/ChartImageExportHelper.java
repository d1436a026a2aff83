/*
 * During HTML export, adds server-side image export settings to the chart element of a chart XML
 * string. setImageExportAttributes returns the XML unchanged unless the enabled property is true,
 * a handler URL property is set and a request context path can be found. Only then does it insert
 * five attributes through addChartAttribute, which leaves any attribute the XML already has
 * untouched, so values already in the XML win. The class holds no state and is used as a
 * singleton.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartImageExportHelper
{
	private static final Log log = LogFactory.getLog(ChartImageExportHelper.class);

	public static final String PROPERTY_IMAGE_EXPORT_ENABLED = "com.brirenex.jasperreports.fusion.charts.image.export.enabled";
	public static final String PROPERTY_IMAGE_EXPORT_CONTEXT_HANDLER_URL = "com.brirenex.jasperreports.fusion.charts.image.export.context.handler.url";

	private static final ChartImageExportHelper INSTANCE = new ChartImageExportHelper();

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static ChartImageExportHelper getInstance()
	{
		return INSTANCE;
	}

	private ChartImageExportHelper()
	{
	}

	/**
	 * Adds the image export attributes to the chart XML if image export is enabled and possible.
	 * 
	 * @param exporterContext  the current report exporter context
	 * @param chartXml  the chart XML
	 * @return the chart XML, with the export attributes added when applicable
	 */
	public String setImageExportAttributes(JRHtmlExporterContext exporterContext, String chartXml)
	{
		JRPropertiesUtil propUtil = 
				JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext());
		
		boolean exportEnabled = propUtil.getBooleanProperty(PROPERTY_IMAGE_EXPORT_ENABLED);
		if (!exportEnabled)
		{
			return chartXml;
		}
		
		String handlerUrl = propUtil.getProperty(PROPERTY_IMAGE_EXPORT_CONTEXT_HANDLER_URL);
		if (handlerUrl == null)
		{
			return chartXml;
		}
		
		String contextPath = FusionUtils.getRequestContextPath(exporterContext);
		if (contextPath == null)
		{
			return chartXml;
		}

		// For example, context path "/app" and handler URL "export" give "/app/export".
		String handlerPath = contextPath + "/" + handlerUrl;
		String filename = "chart";
		
		chartXml = addChartAttribute(chartXml, "exportEnabled", "1");
		chartXml = addChartAttribute(chartXml, "exportHandler", handlerPath);
		chartXml = addChartAttribute(chartXml, "exportAtClient", "0");
		chartXml = addChartAttribute(chartXml, "exportAction", "download");
		chartXml = addChartAttribute(chartXml, "exportFileName", filename);
		
		return chartXml;
	}
	
	/**
	 * Matches from "<chart" up to just before the closing ">", so replaceFirst appends new
	 * attributes after the last existing attribute of the first chart tag.
	 */
	private final static Pattern REPLACE_PATTERN = Pattern.compile("<\\s*chart\\b[^>]*", Pattern.MULTILINE);

	protected String addChartAttribute(String chartXml, String name, String value)
	{
		// The name is quoted to match literally, and the pattern counts it only inside the chart
		// start tag; for example, "<chart caption='x' exportEnabled='0'>" already has
		// exportEnabled, so it is left as is.
		Pattern attributePattern = 
				Pattern.compile("<\\s*chart\\b[^>]*?\\b" + Pattern.quote(name) + "\\s*=", Pattern.MULTILINE);
		
		if (attributePattern.matcher(chartXml).find())
		{
			if (log.isDebugEnabled())
			{
				log.debug("Chart XML already contains attribute " + name);
			}
			return chartXml;
		}
		
		// For example, "<chart caption='x'>" with exportAction and download becomes "<chart
		// caption='x' exportAction='download'>"; quoteReplacement keeps any $ or backslash in the
		// value literal.
		String attributeStr = " " + name + "='" + value + "'";
		String appendedChartXml = 
				REPLACE_PATTERN.matcher(chartXml).replaceFirst(
						"$0" + Matcher.quoteReplacement(attributeStr));
		return appendedChartXml;
	}
}
