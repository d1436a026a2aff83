package com.brirenex.jasperreports.fusion.maps;

import java.util.List;

import net.sf.jasperreports.engine.component.FillContext;

/**
 * Interface for elements that provide map entity definitions.
 */
public interface EntityDefsProvider {

	/**
	 * Returns whether this provider has definitions for the named map.
	 */
	boolean supportsMap(String mapName);
	
	List<EntityDef> getEntityDefs(String mapName, FillContext fillContext);
	
}
