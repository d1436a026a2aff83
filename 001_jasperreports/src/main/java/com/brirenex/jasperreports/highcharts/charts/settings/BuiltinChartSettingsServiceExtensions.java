/*
 * Hooks the built-in chart setting services into the JasperReports extensions mechanism. The
 * registry it creates ignores registryId and properties, and it answers ChartSettingServiceBundle
 * requests with a one-element list holding a new BuiltinChartSettingsServiceBundle.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;

public class BuiltinChartSettingsServiceExtensions implements ExtensionsRegistryFactory
{
	@Override
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties)
	{
		return new ExtensionsRegistry()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> List<T> getExtensions(Class<T> extensionType)
			{
				if (ChartSettingServiceBundle.class.equals(extensionType))
				{
					return (List<T>) Collections.singletonList(new BuiltinChartSettingsServiceBundle());
				}
				
				// Any other extension type gets null, not an empty list.
				return null;
			}
		};
	}
}
