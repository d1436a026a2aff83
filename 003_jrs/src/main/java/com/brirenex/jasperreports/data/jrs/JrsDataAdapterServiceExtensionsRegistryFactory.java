/*
 * Registers JrsDataAdapterContributorFactory with the JasperReports extensions mechanism, so the
 * engine can obtain JRS data adapter services. One static registry, holding the factory's shared
 * instance under DataAdapterContributorFactory, is built when the class loads and returned for
 * every registry id and property map.
 */
package com.brirenex.jasperreports.data.jrs;

import net.sf.jasperreports.data.DataAdapterContributorFactory;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;

public class JrsDataAdapterServiceExtensionsRegistryFactory
        implements ExtensionsRegistryFactory
{
    private static final ExtensionsRegistry extensionsRegistry =
            new SingletonExtensionRegistry(
                    DataAdapterContributorFactory.class,
                    JrsDataAdapterContributorFactory.getInstance());

    @Override
    public ExtensionsRegistry createRegistry(String registryId,
             JRPropertiesMap properties)
    {
        return extensionsRegistry;
    }

}
