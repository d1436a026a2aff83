/*
 * Resolves a script name by asking each configured resolver in list order and returning the first
 * non-null result. It returns null when none matches or the list is empty. The resolver list must
 * be set before resolveScript is called.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import java.util.List;

import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * A composite script resolver, resolving a resource through the first resolver
 * that finds it.
 *
 */
public class CompositeScriptResourceResolver implements ScriptResourceResolver
{

	private List<ScriptResourceResolver> resolvers;

	@Override
	public ScriptResource resolveScript(JRExporterContext exporterContext,
			String name)
	{
		ScriptResource resource = null;
		
		// List order sets priority: a resolver earlier in the list hides matches from later ones.
		for(ScriptResourceResolver resolver : resolvers)
		{
			resource = resolver.resolveScript(exporterContext, name);
			if (resource != null)
			{
				break;
			}
		}
		
		return resource;
	}

	public List<ScriptResourceResolver> getResolvers()
	{
		return resolvers;
	}

	public void setResolvers(
			List<ScriptResourceResolver> resolvers)
	{
		this.resolvers = resolvers;
	}
	
}
