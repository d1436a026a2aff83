/*
 * Chains several FusionLocationResolver instances: each lookup asks them in list order and returns
 * the first non-null answer. It returns null when every resolver answers null or the list is
 * empty. The list comes from setResolvers and must be set before any lookup, since iterating a
 * null list throws NullPointerException.
 */
package com.brirenex.jasperreports.fusion;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class CompositeFusionLocationResolver implements FusionLocationResolver
{

	private List<FusionLocationResolver> resolvers;
	
	@Override
	public String getFusionLocationUrl(JasperReportsContext jasperReportsContext)
	{
		String location = null;
		for (FusionLocationResolver resolver : resolvers)
		{
			location = resolver.getFusionLocationUrl(jasperReportsContext);
			if (location != null)
			{
				break;
			}
		}
		return location;
	}

	@Override
	public String getFusionLocationUrl(JRExporterContext exporterContext)
	{
		String location = null;
		
		Iterator<FusionLocationResolver> it = resolvers.iterator();
		// The loop test stops at the first non-null location, the same result the break gives in
		// the method above.
		while (location == null && it.hasNext()) {
			FusionLocationResolver resolver = it.next();
			location = resolver.getFusionLocationUrl(exporterContext);
		}

		return location;
	}

	@Override
	public String getFusionLocationPath(JRExporterContext exporterContext)
	{
		String location = null;
		
		Iterator<FusionLocationResolver> it = resolvers.iterator();
		while (location == null && it.hasNext()) {
			FusionLocationResolver resolver = it.next();
			location = resolver.getFusionLocationPath(exporterContext);
		}
		
		return location;
	}

	public List<FusionLocationResolver> getResolvers()
	{
		return resolvers;
	}

	public void setResolvers(List<FusionLocationResolver> resolvers)
	{
		this.resolvers = resolvers;
	}

}
