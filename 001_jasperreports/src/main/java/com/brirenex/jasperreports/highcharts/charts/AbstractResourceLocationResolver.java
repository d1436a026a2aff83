/*
 * Resolves a resource location by handing the exporter context and resource name to the subclass's
 * getBaseResourceLocation and returning its result unchanged.
 */
package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.export.JRExporterContext;

public abstract class AbstractResourceLocationResolver implements ResourceLocationResolver
{
	@Override
	public String getResourceLocation(JRExporterContext exporterContext,
			String resource) 
	{
		String resourceLocation = getBaseResourceLocation(exporterContext, resource);
		return resourceLocation;
	}

	protected abstract String getBaseResourceLocation(JRExporterContext context, 
			String resource);
}
