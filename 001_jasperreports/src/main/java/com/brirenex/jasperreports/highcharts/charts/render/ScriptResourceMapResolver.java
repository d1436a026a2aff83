/*
 * Resolves script resources by plain lookup in a name-keyed map that must be set through
 * setScriptResources before any resolve call. The exporter context plays no part in the lookup.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import java.util.Map;

import net.sf.jasperreports.engine.export.JRExporterContext;

public class ScriptResourceMapResolver implements ScriptResourceResolver {

	private Map<String, ScriptResource> scriptResources;

	@Override
	public ScriptResource resolveScript(JRExporterContext exporterContext, String name)
	{
		// An unknown name yields null.
		return scriptResources.get(name);
	}

	public Map<String, ScriptResource> getScriptResources() {
		return scriptResources;
	}

	public void setScriptResources(Map<String, ScriptResource> scriptResources) {
		this.scriptResources = scriptResources;
	}
}
