/*
 * Builds an extensions registry that supplies BundleEntityDefsProvider instances for map entity
 * definitions. createRegistry collects the providers once, from the properties whose names start
 * with the fixed prefix followed by the registry id and a dot. The returned registry hands that
 * same list back on every request for EntityDefsProvider.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BundleEntityDefsExtensions implements ExtensionsRegistryFactory {

	private static final Log log = LogFactory.getLog(BundleEntityDefsExtensions.class);
	
	public static final String MAP_BUNDLE_PROPERTY_PREFIX = "com.brirenex.jasperreports.fusion.";

	@Override
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties) {
		List<EntityDefsProvider> entityDefsProviders = collectProviders(registryId, properties);
		return new ExtensionsRegistry() {
			@Override
			public List getExtensions(Class type) {
				// The requested type must equal EntityDefsProvider exactly; a request for any
				// other class, including a subtype or a supertype, gets null rather than an empty
				// list.
				if (EntityDefsProvider.class.equals(type)) {
					return entityDefsProviders;
				}
				return null;
			}
		};
	}

	protected List<EntityDefsProvider> collectProviders(String registryId, JRPropertiesMap properties) {
		// Example: registry id "maps" gives the prefix
		// "com.brirenex.jasperreports.fusion.maps.". Property
		// "com.brirenex.jasperreports.fusion.maps.world" with value "my.bundle" yields a
		// provider for map "world" with base bundle "my.bundle".
		String mapBundlePropertyPrefix = MAP_BUNDLE_PROPERTY_PREFIX + registryId
				+  ".";
		List<JRPropertiesUtil.PropertySuffix> mapBundleProps = JRPropertiesUtil.getProperties(properties, 
				mapBundlePropertyPrefix);
		// One provider is made per matching property, in the order getProperties returns them;
		// with no matching property the registry serves an empty list.
		List<EntityDefsProvider> providers = new ArrayList<EntityDefsProvider>(mapBundleProps.size());
		for (JRPropertiesUtil.PropertySuffix prop : mapBundleProps) {
			String mapName = prop.getSuffix();
			String bundleName = prop.getValue();
			if (log.isDebugEnabled()) {
				log.debug("Creating bundle entity defs provider for map \"" + mapName
						+ " and bundle base name " + bundleName);
			}
			
			BundleEntityDefsProvider provider = new BundleEntityDefsProvider(mapName, bundleName);
			providers.add(provider);
		}
		return providers;
	}

}
