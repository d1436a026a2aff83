package com.brirenex.jasperreports.fusion.maps;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Static helper that turns resource bundle keys into EntityDef objects.
 */
public final class BundleEntityDefsReader {
	
	/**
	 * Key prefix for entity short name keys available for all maps.
	 */
	private static final String ENTITY_SHORT_NAME_PREFIX = "map.short.name.";
	/**
	 * Key prefix for entity long name keys available for all maps.
	 */
	private static final String ENTITY_LONG_NAME_PREFIX = "map.long.name.";

	private BundleEntityDefsReader() {
	}
	
	public static List<EntityDef> collectEntityDefs(ResourceBundle bundle, String mapName) {
		return mergeEntityDefs(bundle, mapName, null);
	}
	
	/**
	 * Given entities are keyed by internal id, so a duplicate id keeps only the last one. Bundle
	 * names overwrite the short or long name of a matching id, and unknown ids become new
	 * entities. The passed EntityDef objects are modified in place.
	 */
	public static List<EntityDef> mergeEntityDefs(ResourceBundle bundle, String mapName, 
			List<EntityDef> entityDefs) {
		// key prefix for long names specific to the map
		String mapLongNamePrefix = mapName + "." + ENTITY_LONG_NAME_PREFIX;
		// key prefix for short names specific to the map
		String mapShortNamePrefix = mapName + "." + ENTITY_SHORT_NAME_PREFIX;
		
		// initialize the entity defs map with the provided entity defs
		Map<String, EntityDef> entityDefsMap = new HashMap<String, EntityDef>();
		if (entityDefs != null) {
			for (EntityDef entity : entityDefs) {
				entityDefsMap.put(entity.getInternalId(), entity);
			}
		}
		
		// collect all the entities found in the bundle
		for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			// set up the variables that hold the parts of the entity def
			String entityId = null;
			String shortName = null;
			String longName = null;
			// start looking at the prefixes
			if (key.startsWith(ENTITY_SHORT_NAME_PREFIX)) {
				entityId = key.substring(ENTITY_SHORT_NAME_PREFIX.length());
				shortName = bundle.getString(key);
			} else if (key.startsWith(mapShortNamePrefix)) {
				entityId = key.substring(mapShortNamePrefix.length());
				shortName = bundle.getString(key);
			} else if (key.startsWith(ENTITY_LONG_NAME_PREFIX)) {
				entityId = key.substring(ENTITY_LONG_NAME_PREFIX.length());
				longName = bundle.getString(key);
			} else if (key.startsWith(mapLongNamePrefix)) {
				entityId = key.substring(mapLongNamePrefix.length());
				longName = bundle.getString(key);
			}
			
			// if something was found
			if (entityId != null) {
				// see if we already have an existing entity (from bundle or passed entityDefs) 
				// or create a new one and add it to the map
				EntityDef entityDef = entityDefsMap.get(entityId);
				if (entityDef == null) {
					entityDef = new EntityDef();
					entityDef.setInternalId(entityId);
					entityDefsMap.put(entityId, entityDef);
				}
				// set the parts if they were found
				if (shortName != null) {
					entityDef.setShortName(shortName);
				}
				if (longName != null) {
					entityDef.setLongName(longName);
				}
			}
			
		}
		
		// A new list is returned, in HashMap iteration order, which is not stable.
		return new ArrayList<EntityDef>(entityDefsMap.values());
	}

}
