/*
 * Registers one ServerConnectionScheduler as the ReportJobScheduler extension, so
 * BurstingScriptlet finds it when it looks up schedulers.
 */
package com.brirenex.jasperreports.jrs.bursting;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;

public class BurstingExtensions implements ExtensionsRegistryFactory
{

	@Override
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties) 
	{
		// The registry id and properties are ignored, so each call gives a registry holding a new
		// scheduler instance.
		return new SingletonExtensionRegistry(ReportJobScheduler.class, new ServerConnectionScheduler());
	}

}
