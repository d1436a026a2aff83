/*
 * Builds chart SWF URLs from two parts: a base URL that a subclass supplies, and a filename looked
 * up by chart type. The filename comes from one of two maps, chosen by whether the chart is
 * multi-series. Both public lookups get the base URL through the matching abstract overload and
 * then share chartURL. The two maps must be set through the setters before any lookup whose base
 * URL is non-null.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.Map;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Base location resolver that individually specifies file names for different 
 * types of charts. The actual resolver implementation are the responsibility 
 * of subclasses.
 * <p>
 * {@link #getBaseChartsUrl(JasperReportsContext)} and
 * {@link #getBaseChartsUrl(JRExporterContext)} methods need to be implemented.
 * 
 */
public abstract class AbstractFlashLocationResolver implements ChartFlashLocationResolver
{
	
	private Map singleSeriesChartFilenames;
	
	private Map multiSeriesChartFilenames;

	public AbstractFlashLocationResolver()
	{
	}

	public String getChartFlashLocation(JasperReportsContext jasperReportsContext,
			String type, boolean multiSeries)
	{
		String baseURL = getBaseChartsUrl(jasperReportsContext);
		return chartURL(baseURL, type, multiSeries);
	}

	public String getChartFlashLocation(JRExporterContext exporterContext,
			String type, boolean multiSeries)
	{
		String baseURL = getBaseChartsUrl(exporterContext);
		return chartURL(baseURL, type, multiSeries);
	}

	protected String chartURL(String baseURL, String type, boolean multiSeries)
	{
		if (baseURL == null)
		{
			return null;
		}
		else
		{
			String filename;
			if (multiSeries)
			{
				filename = (String) multiSeriesChartFilenames.get(type);
			}
			else
			{
				filename = (String) singleSeriesChartFilenames.get(type);
			}
			
			return baseURL + (baseURL.endsWith("/") ? "" : "/") + filename + ".swf";
		}
	}
	
	protected abstract String getBaseChartsUrl(JasperReportsContext jasperReportsContext);
	
	protected abstract String getBaseChartsUrl(JRExporterContext exporterContext);

	public Map getSingleSeriesChartFilenames()
	{
		return singleSeriesChartFilenames;
	}

	public void setSingleSeriesChartFilenames(Map singleSeriesChartFilenames)
	{
		this.singleSeriesChartFilenames = singleSeriesChartFilenames;
	}

	public Map getMultiSeriesChartFilenames()
	{
		return multiSeriesChartFilenames;
	}

	public void setMultiSeriesChartFilenames(Map multiSeriesChartFilenames)
	{
		this.multiSeriesChartFilenames = multiSeriesChartFilenames;
	}
	
}
