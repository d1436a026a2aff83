/*
 * Chains map resolvers. Each lookup asks the configured resolvers in list order and returns the
 * first non-null location, or null when every resolver declines. The list is injected through
 * setResolvers and must be set before any lookup, because the loops iterate it directly.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class CompositeLocationResolver implements MapFlashLocationResolver
{
	
	/**
	 * Each element is cast to MapFlashLocationResolver when it is reached, so an element of
	 * another type fails with ClassCastException at lookup time.
	 */
	private List resolvers;

	public String getMapLocation(JasperReportsContext jasperReportsContext, String mapName)
	{
		String location = null;
		
		// The loop condition stops at the first non-null answer, so list order sets priority; an
		// empty list yields null.
		for(Iterator it = resolvers.iterator(); location == null && it.hasNext();)
		{
			MapFlashLocationResolver resolver = (MapFlashLocationResolver) it.next();
			location = resolver.getMapLocation(jasperReportsContext, mapName);
		}
		return location;
	}

	public String getMapLocation(JRExporterContext exporterContext, String mapName)
	{
		String location = null;
		
		for(Iterator it = resolvers.iterator(); location == null && it.hasNext();)
		{
			MapFlashLocationResolver resolver = (MapFlashLocationResolver) it.next();
			location = resolver.getMapLocation(exporterContext, mapName);
		}
		return location;
	}
	
	public String getJavascriptForMapLocation(JRExporterContext exporterContext, String mapName)
	{
		String location = null;
		
		// The same first-non-null rule applies to script locations, and the resolver that answers
		// here need not be the one that answered getMapLocation.
		for(Iterator it = resolvers.iterator(); location == null && it.hasNext();)
		{
			MapFlashLocationResolver resolver = (MapFlashLocationResolver) it.next();
			location = resolver.getJavascriptForMapLocation(exporterContext, mapName);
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
