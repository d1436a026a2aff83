/*
 * Produces map SVG through AbstractChromeSvgProducer: it adds the definition script of the named
 * map to the inherited script list and uses the map name as the element type.
 */
package com.brirenex.jasperreports.fusion.render;

import java.util.List;

import net.sf.jasperreports.chrome.ResourceManager;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapChromeSvgProducer extends AbstractChromeSvgProducer  {
	private static final Log log = LogFactory.getLog(MapChromeSvgProducer.class);
	
	
	@Override
	protected List<String> getScripts(ResourceManager resourceManager, JRExporterContext exporterContext, JRGenericPrintElement element) {
		// Starts from the superclass list and appends at most one map script, so the map script
		// comes after the inherited entries.
		List<String> scripts = super.getScripts(resourceManager, exporterContext, element);
		String javascriptForMapPath = getJavascriptForMapPath(exporterContext, element);
		if (log.isDebugEnabled()) {
			log.debug("javascriptForMapPath: " + javascriptForMapPath);
		}
		if (javascriptForMapPath != null) {
			JasperReportsContext jasperReportsContext = exporterContext.getJasperReportsContext();
            // The map path is resolved to a script location through the inherited
            // getScriptLocation; if it returns null, nothing is added.
            String scriptLocation = getScriptLocation(resourceManager, jasperReportsContext, javascriptForMapPath);
			if (scriptLocation != null) {
				scripts.add(scriptLocation);
			}
		}
		return scripts;
	}

	// builds the path of the map definition script under the fusion location
	protected String getJavascriptForMapPath(JRExporterContext exporterContext,
			JRGenericPrintElement element) {
		// Null is returned when either the map name or the fusion location is missing.
		String mapName = (String) element.getParameterValue("mapName");
		String fusionPath = getFusionLocationResolver().getFusionLocationPath(exporterContext);
		if (mapName == null || fusionPath == null) {
			return null;
		} else {
			// A trailing slash is added only if absent, so "fusion" and "fusion/" both give
			// "fusion/maps/fusioncharts.world.js" for map name "World".
			fusionPath = fusionPath.endsWith("/") ? fusionPath : fusionPath + "/";
			return fusionPath + "maps/fusioncharts." + mapName.toLowerCase() + ".js";
		}
	}

	@Override
	protected String getElementType(JRGenericPrintElement element) {
		// The element type is the raw map name, not the lower-cased form that is used in the
		// script path.
		return (String) element.getParameterValue("mapName");
	}

}
