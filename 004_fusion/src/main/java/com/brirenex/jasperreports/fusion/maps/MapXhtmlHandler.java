/*
 * Wraps the parent's HTML for a map in an absolutely positioned div placed and sized from the
 * element's coordinates.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;

public class MapXhtmlHandler extends MapHtmlHandler {

	
	public String getHtmlFragment(JRHtmlExporterContext exporterContext, JRGenericPrintElement element) {

		// For an element at (10, 20) sized 300 by 200, the style reads left 10px, top 20px, width
		// 300px and height 200px.
		return "<div style=\"" +
				"position: absolute; " +
				"left: " + element.getX() + "px; " +
				"top: " + element.getY() + "px; " +
				"width: " + element.getWidth() + "px; " +
				"height: " + element.getHeight() + "px;" +
				"\">" +
				super.getHtmlFragment(exporterContext, element) +
				"</div>"; 
	}	
	
	
	
}
