/*
 * Ties one map name to one resource bundle base name. supportsMap accepts only that exact map
 * name, and getEntityDefs loads the bundle for the report locale on every call and lets
 * BundleEntityDefsReader read the definitions for the map name passed in.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.List;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.util.JRResourcesUtil;

public class BundleEntityDefsProvider implements EntityDefsProvider {

	private final String mapName;
	private final String baseBundleName;
	
	public BundleEntityDefsProvider(String mapName, String baseBundleName) {
		this.mapName = mapName;
		this.baseBundleName = baseBundleName;
	}

	@Override
	public List<EntityDef> getEntityDefs(String mapName, FillContext context) {
		ResourceBundle bundle = JRResourcesUtil.loadResourceBundle(baseBundleName, context.getReportLocale());
		return BundleEntityDefsReader.collectEntityDefs(bundle, mapName);
	}

	@Override
	public boolean supportsMap(String mapName) {
		// The comparison is case-sensitive, and a null argument returns false.
		return this.mapName.equals(mapName);
	}
	
	@Override
	public String toString() {
		return "BundleEntityDefsProvider for map " + mapName 
				+ " and base bundle name " + baseBundleName;
	}
	
}
