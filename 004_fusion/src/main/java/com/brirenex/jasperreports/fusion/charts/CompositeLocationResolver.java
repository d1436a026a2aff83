/*
 * Tries each resolver in list order and returns the first non-null location. It returns null when
 * no resolver answers or the list is empty. The list must be set before any lookup, and its
 * entries must be ChartFlashLocationResolver instances because of the cast.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Chart Flash resolver that delegates to a list of resolvers until the first non-null location is found.
 * 
 *
 */
public class CompositeLocationResolver implements ChartFlashLocationResolver
{
	
	private List resolvers;
	
	public CompositeLocationResolver()
	{
	}

	public String getChartFlashLocation(JasperReportsContext jasperReportsContext, String type, boolean multiSeries)
	{
		String location = null;
		
		Iterator it = resolvers.iterator();
		// The null check in the loop condition stops at the first hit, so later resolvers are
		// never consulted: with [A, B] where A returns a URL, B is skipped.
		while (location == null && it.hasNext())
		{
			ChartFlashLocationResolver resolver = (ChartFlashLocationResolver) it.next();
			location = resolver.getChartFlashLocation(jasperReportsContext, type, multiSeries);
		}
		
		return location;
	}

	public String getChartFlashLocation(JRExporterContext exporterContext, String type, boolean multiSeries)
	{
		String location = null;
		
		Iterator it = resolvers.iterator();
		while (location == null && it.hasNext())
		{
			ChartFlashLocationResolver resolver = (ChartFlashLocationResolver) it.next();
			location = resolver.getChartFlashLocation(exporterContext, type, multiSeries);
		}
		
		return location;
	}

	public List getResolvers()
	{
		return resolvers;
	}

	public void setResolvers(List resolvers)
	{
		this.resolvers = resolvers;
	}

}
