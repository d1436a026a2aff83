/*
 * Builds map file locations from a base location that subclasses supply. Each public method asks
 * one of the three abstract hooks for a base and passes it to a helper that appends a per-map file
 * name. A null base gives a null result, so a composite resolver can move on to its next resolver.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public abstract class AbstractFlashLocationResolver implements MapFlashLocationResolver
{

	public String getMapLocation(JasperReportsContext jasperReportsContext, String mapName)
	{
		String baseURL = getBaseMapsURL(jasperReportsContext);
		return mapURL(baseURL, mapName);
	}
	
	public String getMapLocation(JRExporterContext exporterContext, String mapName)
	{
		String baseURL = getBaseMapsURL(exporterContext);
		return mapURL(baseURL, mapName);
	}
	
	public String getJavascriptForMapLocation(JRExporterContext exporterContext, String mapName)
	{
		String basePath = getBaseMapsPath(exporterContext);
		return javascriptForMapPath(basePath, mapName);
	}
	
	protected String mapURL(String baseURL, String mapName)
	{
		// A null base means this resolver cannot answer, and the caller gets null instead of a
		// partial location.
		if (baseURL == null) {
			return null;
		}
		
        // A slash is added only when the base lacks one, so base "maps" or "maps/" with map
        // "World" both give "maps/FCMap_World.swf".
        return baseURL + (baseURL.endsWith("/") ? "" : "/") + "FCMap_" + mapName + ".swf";
	}
	
	protected String javascriptForMapPath(String basePath, String mapName)
	{
		if (basePath == null) {
			return null;
		}
		
        // Unlike mapURL, this lower-cases the map name, so base "js" and map "World" give "js/",
        // then the fixed prefix, then "world.js".
        return basePath + (basePath.endsWith("/") ? "" : "/") + "FusionCharts.HC." + mapName.toLowerCase()+".js";
	}
	
	protected abstract String getBaseMapsURL(JasperReportsContext jasperReportsContext);
	protected abstract String getBaseMapsURL(JRExporterContext exporterContext);
	protected abstract String getBaseMapsPath(JRExporterContext exporterContext);
	
	
}
