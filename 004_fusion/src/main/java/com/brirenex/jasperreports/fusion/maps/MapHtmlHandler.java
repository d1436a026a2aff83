/*
 * Supplies the map-specific values BaseJsonHandler needs for HTML export: the fusion type string,
 * an element type built as "maps/" plus the print element's mapName parameter, the render type
 * property key, and the Flash location taken from the configured MapFlashLocationResolver.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.BaseJsonHandler;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;

public class MapHtmlHandler extends BaseJsonHandler {

	public static final String PROPERTY_RENDER_TYPE = "com.brirenex.jasperreports.fusion.maps.render.type";

	private MapFlashLocationResolver mapLocationResolver;

	@Override
	protected String getFusionType() {
		return "fusionMap";
	}

	@Override
	protected String getElementType(JRGenericPrintElement element) {
		return "maps/" + element.getParameterValue("mapName");
	}

	@Override
	protected String getRenderTypeProperty() {
		return PROPERTY_RENDER_TYPE;
	}

	@Override
	protected String getSwfUrl(JRHtmlExporterContext exporterContext, JRGenericPrintElement element) {
		// Relies on the resolver set through setMapLocationResolver; if none was set, this call
		// throws a NullPointerException.
		return mapLocationResolver.getMapLocation(exporterContext, (String) element.getParameterValue("mapName"));
	}

	public MapFlashLocationResolver getMapLocationResolver() {
		return mapLocationResolver;
	}

	public void setMapLocationResolver(MapFlashLocationResolver mapLocationResolver) {
		this.mapLocationResolver = mapLocationResolver;
	}
}
