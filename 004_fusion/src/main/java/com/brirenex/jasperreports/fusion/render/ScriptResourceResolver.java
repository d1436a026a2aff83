package com.brirenex.jasperreports.fusion.render;

import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Interface to a component that resolves scripts and their locations based on 
 * an abstract script name.
 */
public interface ScriptResourceResolver {
	
	
	/**
	 * Looks up a script by its abstract name for the given exporter context.
	 */
	ScriptResource resolveScript(JRExporterContext exporterContext, String name);

	
}
