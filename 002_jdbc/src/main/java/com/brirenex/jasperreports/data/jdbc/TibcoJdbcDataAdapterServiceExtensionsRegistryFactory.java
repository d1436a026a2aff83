/*
 * Registers the TIBCO JDBC contributor factory as a JasperReports extension under the
 * JdbcDataAdapterContributorFactory type.
 */
package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapterContributorFactory;
import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;

public class TibcoJdbcDataAdapterServiceExtensionsRegistryFactory implements ExtensionsRegistryFactory {

    /**
     * Built once per class; createRegistry ignores its id and properties and returns this same
     * registry on each call.
     */
    private static final ExtensionsRegistry extensionsRegistry = new SingletonExtensionRegistry(
            JdbcDataAdapterContributorFactory.class,
            TibcoJdbcDataAdapterContributorFactory.getInstance());

	@Override
	public ExtensionsRegistry createRegistry(String registryId,
			JRPropertiesMap properties) {
		return extensionsRegistry;
	}


}
