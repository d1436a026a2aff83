package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.BaseJsonHandler;

import net.sf.jasperreports.engine.JRGenericPrintElement;

public class ChartHtmlHandler extends BaseJsonHandler
{
	private ChartsApiTypeResolver chartsApiTypeResolver;
	
	@Override
	protected String getFusionType()
	{
		return "fusionChart";
	}

	@Override
	protected String getElementType(JRGenericPrintElement element)
	{
		// Reads the parameters written by ChartFillComponent.copyChartData. Returns null when
		// either one is absent.
		String jrChartType = (String) element.getParameterValue("type");
		Boolean multiSeries = (Boolean) element.getParameterValue("multiSeries");
		
		if (jrChartType != null && multiSeries != null)
		{
			// The resolver must be set before use; a missing mapping also yields null.
			return chartsApiTypeResolver.getChartApiType(jrChartType, multiSeries);
		}
		return null;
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
