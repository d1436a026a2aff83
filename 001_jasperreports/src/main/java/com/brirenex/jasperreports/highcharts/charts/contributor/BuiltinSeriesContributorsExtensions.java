/*
 * Registers the built-in contributor bundle with the JasperReports extensions mechanism as its
 * single SeriesContributorBundle extension.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;

public class BuiltinSeriesContributorsExtensions implements ExtensionsRegistryFactory
{

	private static final ExtensionsRegistry REGISTRY = new SingletonExtensionRegistry(
			SeriesContributorBundle.class, 
			BuiltinSeriesContributorBundle.instance()
			);
	

	/**
	 * Returns the same static registry on every call and ignores both the registry id and the
	 * properties.
	 */
	@Override
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties) {
		return REGISTRY;
	}

}
