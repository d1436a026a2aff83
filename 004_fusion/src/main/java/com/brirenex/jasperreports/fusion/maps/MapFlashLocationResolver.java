/*
 * Contract for locating map movie files and their companion script by map name. Implementations
 * return null when they cannot resolve a location, so a caller can try another resolver.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public interface MapFlashLocationResolver
{

	public String getMapLocation(JasperReportsContext jasperReportsContext, String mapName);
	
	public String getMapLocation(JRExporterContext exporterContext, String mapName);
	

	/**
	 * Get the path to the Javascript library for the map
	 */
	public String getJavascriptForMapLocation(JRExporterContext exporterContext, String mapName);
	
	
}
