/*
 * Chains widget resolvers by asking each one in list order and returning the first non-null
 * location. It returns null when every resolver declines or the list is empty. The list must be
 * set through setResolvers before use.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class CompositeLocationResolver implements WidgetsFlashLocationResolver
{
	
	/**
	 * Each element is cast to WidgetsFlashLocationResolver as it is reached.
	 */
	private List resolvers;

	public String getWidgetFlashLocation(JasperReportsContext jasperReportsContext, String type)
	{
		String location = null;
		
		// The loop stops at the first non-null result, so list order sets priority.
		for(Iterator it = resolvers.iterator(); location == null && it.hasNext();)
		{
			WidgetsFlashLocationResolver resolver = (WidgetsFlashLocationResolver) it.next();
			location = resolver.getWidgetFlashLocation(jasperReportsContext, type);
		}
		return location;
	}

	public String getWidgetFlashLocation(JRExporterContext exporterContext, String type)
	{
		String location = null;
		
		for(Iterator it = resolvers.iterator(); location == null && it.hasNext();)
		{
			WidgetsFlashLocationResolver resolver = (WidgetsFlashLocationResolver) it.next();
			location = resolver.getWidgetFlashLocation(exporterContext, type);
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
