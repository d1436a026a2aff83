package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.BaseJsonHandler;

import net.sf.jasperreports.engine.JRGenericPrintElement;

public class MapHtmlHandler extends BaseJsonHandler {

	@Override
	protected String getFusionType() {
		return "fusionMap";
	}

	@Override
	protected String getElementType(JRGenericPrintElement element) {
		// The type follows the element's mapName parameter; a missing parameter gives "maps/null".
		return "maps/" + element.getParameterValue("mapName");
	}
}
