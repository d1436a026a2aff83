/*
 * Extends the inherited PhantomJS script list with a script for one Fusion map, so that map
 * elements can be rendered to SVG. The map script's path comes from the element's "mapName"
 * parameter and the Fusion location. The script is copied into the temp folder and appended after
 * the inherited scripts with a ";" separator. The same "mapName" value also serves as the element
 * type.
 */
package com.brirenex.jasperreports.fusion.render;

import java.util.List;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhantomjsMapSvgProducer extends AbstractPhantomjsSvgProducer {
	

	private static final Log log = LogFactory.getLog(PhantomjsMapSvgProducer.class);



	@Override
	protected StringBuilder prepareScripts(JRExporterContext exporterContext,
			JRGenericPrintElement element, String tempFolderPath, List<String> cleanableResourcePaths) {

		// The inherited scripts come first, so the map script is always appended after them.
		StringBuilder scripts = super.prepareScripts(exporterContext, element, tempFolderPath, cleanableResourcePaths);

		String javascriptForMapPath = getJavascriptForMapPath(exporterContext, element);
		if (log.isDebugEnabled()) {
			log.debug("javascriptForMapPath: " + javascriptForMapPath);
		}
		// With no map path, or when the copy yields no path, the inherited scripts are returned
		// unchanged.
		if (javascriptForMapPath != null) {
			String mapScriptResPath = copyResourceToTempFolder(
					javascriptForMapPath, tempFolderPath, cleanableResourcePaths, false);
			if (mapScriptResPath != null) {
				scripts.append(mapScriptResPath).append(";");
			}
		}

		return scripts;
	}
	
	
	/**
	 * @return the path of the map script, or null if the map name or the Fusion location is missing
	 */
	protected String getJavascriptForMapPath(JRExporterContext exporterContext,
			JRGenericPrintElement element) {
		String mapName = (String) element.getParameterValue("mapName");
		String fusionPath = getFusionLocationResolver().getFusionLocationPath(exporterContext);
		if (mapName == null || fusionPath == null) {
			return null;
		}
		// A trailing slash is added only when missing. For example, "/fusion" and mapName "World"
		// give "/fusion/maps/fusioncharts.world.js".
		fusionPath = fusionPath.endsWith("/") ? fusionPath : fusionPath.concat("/");
		return fusionPath + "maps" + "/" + "fusioncharts." + mapName.toLowerCase() + ".js";
	}


	@Override
	protected String getElementType(JRGenericPrintElement element) {
		// For map elements, the element type is the raw "mapName" parameter, with no lowercasing,
		// unlike the script path.
		return (String) element.getParameterValue("mapName");
	}

}
