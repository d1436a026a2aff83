/*
 * Produces map SVG through AbstractJRPhantomSvgProducer by appending the named map's definition
 * script to the inherited scripts and reporting the map name as element type.
 */
package com.brirenex.jasperreports.fusion.render;

import java.util.List;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.phantomjs.PhantomJS;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapJRPhantomjsSvgProducer extends AbstractJRPhantomSvgProducer {
	private static final Log log = LogFactory.getLog(MapJRPhantomjsSvgProducer.class);
	
	
	@Override
	protected List<String> getScripts(PhantomJS phantom, JRExporterContext exporterContext, JRGenericPrintElement element) {
		// The map script is appended after the scripts returned by the superclass.
		List<String> scripts = super.getScripts(phantom, exporterContext, element);
		String javascriptForMapPath = getJavascriptForMapPath(exporterContext, element);
		if (log.isDebugEnabled()) {
			log.debug("javascriptForMapPath: " + javascriptForMapPath);
		}
		if (javascriptForMapPath != null) {
			// The path is turned into a script name and then into a resource URL; a null name adds
			// nothing.
			String scriptName = getScriptName(phantom, javascriptForMapPath);
			if (scriptName != null) {
				scripts.add(toResourceURL(phantom, scriptName));
			}
		}
		return scripts;
	}

	// builds the path of the map definition script under the fusion location
	protected String getJavascriptForMapPath(JRExporterContext exporterContext,
			JRGenericPrintElement element) {
		String mapName = (String) element.getParameterValue("mapName");
		String fusionPath = getFusionLocationResolver().getFusionLocationPath(exporterContext);
		// A missing map name or fusion location yields null, and then no map script is added.
		if (mapName == null || fusionPath == null) {
			return null;
		} else {
			// For example "fusion" and map "World" give "fusion/maps/fusioncharts.world.js".
			fusionPath = fusionPath.endsWith("/") ? fusionPath : fusionPath + "/";
			return fusionPath + "maps/fusioncharts." + mapName.toLowerCase() + ".js";
		}
	}

	@Override
	protected String getElementType(JRGenericPrintElement element) {
		// Returns the map name as given, without the lower-casing applied to the script path.
		return (String) element.getParameterValue("mapName");
	}

}
