/*
 * Provides the flash variables and the movie location for a map element exported to PDF. The
 * element's data XML has its links resolved with a null link resolver, is then encoded, and is
 * placed in a single dataXML variable. The location comes from the injected resolver through its
 * exporter-context overload.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.BasePdfHandler;
import com.brirenex.jasperreports.fusion.NullLinkResolver;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.FlashPrintElement;
import net.sf.jasperreports.engine.export.JRPdfExporterContext;
import net.sf.jasperreports.engine.util.FlashUtils;

public class MapPdfHandler extends BasePdfHandler
{
	private MapFlashLocationResolver mapLocationResolver;

	protected String getFlashVars(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		String dataXML = (String) element.getParameterValue("dataXML");

		// Links are resolved before encoding so the resolver sees the raw XML; reversing the order
		// would hand it already-encoded text.
		dataXML = FlashPrintElement.resolveLinks(dataXML, element, NullLinkResolver.getInstance(), false);
		dataXML = FlashUtils.encodeFlashVariable(dataXML);

		// The leading ampersand is part of the returned string, so an encoded value X gives
		// "&dataXML=X".
		String flashVars = "&dataXML=" + dataXML;

		return flashVars;
	}
	
	protected String getSwfLocation(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		String mapName = (String) element.getParameterValue("mapName");
		
		// The exporter-context overload lets request-based resolvers take part, unlike the
		// transformer's lookup.
		String mapLocation = mapLocationResolver.getMapLocation(exporterContext, mapName);
		return mapLocation;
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
