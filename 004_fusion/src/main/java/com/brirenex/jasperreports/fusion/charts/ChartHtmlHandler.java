/*
 * Gives the shared JSON-based HTML handling in BaseJsonHandler the chart-specific details: a fixed
 * fusion type, the name of the render type property, and an element type and flash URL. The last
 * two are derived from the "type" and "multiSeries" parameters that ChartFillComponent stores on
 * the print element. Both resolvers are injected through setters and must be set before export,
 * because getElementType and getSwfUrl call them whenever both parameters are present.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.BaseJsonHandler;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;

public class ChartHtmlHandler extends BaseJsonHandler
{
	public static final String PROPERTY_RENDER_TYPE = "com.brirenex.jasperreports.fusion.charts.render.type";

	private ChartsApiTypeResolver chartsApiTypeResolver;
	private ChartFlashLocationResolver flashLocationResolver;
	
	@Override
	protected String getFusionType()
	{
		return "fusionChart";
	}

	@Override
	protected String getElementType(JRGenericPrintElement element)
	{
		String jrChartType = (String) element.getParameterValue("type");
		Boolean multiSeries = (Boolean) element.getParameterValue("multiSeries");
		
		// When either parameter is absent the method returns null without consulting the resolver.
		if (jrChartType != null && multiSeries != null)
		{
			return chartsApiTypeResolver.getChartApiType(jrChartType, multiSeries);
		}
		return null;
	}

	@Override
	protected String getRenderTypeProperty()
	{
		return PROPERTY_RENDER_TYPE;
	}

	@Override
	protected String getSwfUrl(JRHtmlExporterContext exporterContext, JRGenericPrintElement element)
	{
		String type = (String) element.getParameterValue("type");
		Boolean multiSeries = (Boolean) element.getParameterValue("multiSeries");
		return type == null || multiSeries == null ? null
				: flashLocationResolver.getChartFlashLocation(exporterContext, type, multiSeries);
	}

	public ChartFlashLocationResolver getFlashLocationResolver()
	{
		return flashLocationResolver;
	}

	public void setFlashLocationResolver(ChartFlashLocationResolver flashLocationResolver)
	{
		this.flashLocationResolver = flashLocationResolver;
	}

	public ChartsApiTypeResolver getChartsApiTypeResolver()
	{
		return chartsApiTypeResolver;
	}

	public void setChartsApiTypeResolver(ChartsApiTypeResolver chartsApiTypeResolver)
	{
		this.chartsApiTypeResolver = chartsApiTypeResolver;
	}
}
