/*
 * Resolves a resource location by asking a configured list of resolvers in order and returning the
 * first non-null answer. The list must be set before use.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.export.JRExporterContext;

public class CompositeLocationResolver implements ResourceLocationResolver
{

	private List<ResourceLocationResolver> resolvers;
	
	@Override
	public String getResourceLocation(JRExporterContext exporterContext, String source)
	{
		String location = null;
		
		Iterator<ResourceLocationResolver> it = resolvers.iterator();
		// The loop stops at the first resolver that returns non-null, so list order decides
		// priority. An empty list, or all resolvers returning null, yields null.
		while (location == null && it.hasNext())
		{
			ResourceLocationResolver resolver = it.next();
			location = resolver.getResourceLocation(exporterContext, source);
		}
		
		return location;
	}

	public List<ResourceLocationResolver> getResolvers()
	{
		return resolvers;
	}

	public void setResolvers(List<ResourceLocationResolver> resolvers)
	{
		this.resolvers = resolvers;
	}

}
