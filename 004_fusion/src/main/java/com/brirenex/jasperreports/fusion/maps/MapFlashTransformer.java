/*
 * Supplies the flash variables and the movie URL for a map element, reading the element's
 * "dataXML" and "mapName" parameters. The URL comes from an injected MapFlashLocationResolver,
 * which must be set before getSwfUrl runs.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.BaseFlashTransformer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.GenericElementTransformerContext;

public class MapFlashTransformer extends BaseFlashTransformer
{
	
	private MapFlashLocationResolver mapLocationResolver;

	protected Map getFlashVariables(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		String dataXML = (String) element.getParameterValue("dataXML");
		
		// LinkedHashMap keeps insertion order, so the variables come out in the order they are put
		// here.
		Map vars = new LinkedHashMap();
		vars.put("mapwidth", new Integer(element.getWidth()));
		vars.put("mapheight", new Integer(element.getHeight()));
		vars.put("dataXML", dataXML);
		vars.put("mode", "flex");
	
		return vars;
	}
	
	protected String getSwfUrl(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		String mapName = (String) element.getParameterValue("mapName");
		
		// This calls the JasperReportsContext overload, so request-based resolvers such as
		// ContextFlashLocationResolver decline, and the result is null if no resolver answers.
		String mapURL = mapLocationResolver.getMapLocation(context.getJasperReportsContext(), mapName);
        return mapURL;
	}
	
	public MapFlashLocationResolver getMapLocationResolver()
	{
		return mapLocationResolver;
	}
	
	public void setMapLocationResolver(MapFlashLocationResolver mapLocationResolver)
	{
		this.mapLocationResolver = mapLocationResolver;
	}

}
