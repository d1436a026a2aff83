/*
 * Resolves script resources by plain name lookup in a map that must be set through the setter
 * before resolveScript is called.
 */
package com.brirenex.jasperreports.fusion.render;

import java.util.Map;

import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * A simple Map implementation, resolving the Script Resources by key.
 */
public class ScriptResourceMapResolver implements ScriptResourceResolver {
	
	private Map<String, ScriptResource> scriptResources;
	
	
	@Override
	public ScriptResource resolveScript(JRExporterContext exporterContext, String name) {
		// The exporter context is ignored; a name with no entry yields whatever the map's get
		// returns for a missing key.
		return scriptResources.get(name);
	}


	public Map<String, ScriptResource> getScriptResources() {
		return scriptResources;
	}


	public void setScriptResources(Map<String, ScriptResource> scriptResources) {
		this.scriptResources = scriptResources;
	}

	
}
