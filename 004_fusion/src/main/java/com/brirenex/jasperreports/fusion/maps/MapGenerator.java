package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.engine.component.FillContext;

/**
 * Implementations turn evaluated map data into the map's XML while filling.
 */
public interface MapGenerator {
	/**
	 * Returns XML string for the map.
	 * 
	 * @param fillContext fill context
	 * @param mapData map data
	 * @return map XML
	 */
	public String generateMapXml(FillContext fillContext, MapData mapData);
}
