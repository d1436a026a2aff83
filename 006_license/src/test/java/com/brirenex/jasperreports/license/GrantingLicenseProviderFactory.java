package com.brirenex.jasperreports.license;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPropertiesMap;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.extensions.ExtensionsRegistry;
import net.sf.jasperreports.extensions.ExtensionsRegistryFactory;
import net.sf.jasperreports.extensions.SingletonExtensionRegistry;

/**
 * Test-only provider factory that grants every feature and records the features asked for; it
 * registers itself as the LicenseProviderFactory extension.
 */
public class GrantingLicenseProviderFactory implements LicenseProviderFactory, ExtensionsRegistryFactory
{
	public static final List<String> REQUIRED_FEATURES = new ArrayList<>();

	/**
	 * When false, the factory hands out no provider, as when the host registers none; managers
	 * built after the change see it.
	 */
	public static volatile boolean granting = true;

	@Override
	public ExtensionsRegistry createRegistry(String registryId, JRPropertiesMap properties)
	{
		return new SingletonExtensionRegistry<>(LicenseProviderFactory.class, this);
	}

	@Override
	public LicenseProvider createProvider(JasperReportsContext jasperReportsContext)
	{
		if (!granting)
		{
			return null;
		}
		return new LicenseProvider()
		{
			@Override
			public boolean checkLicense(boolean forceLicenseRead)
			{
				return true;
			}

			@Override
			public void requireLicense()
			{
			}

			@Override
			public void requireFeature(String featureName)
			{
				REQUIRED_FEATURES.add(featureName);
			}

			@Override
			public LicenseInfo getLicenseInfo()
			{
				return null;
			}
		};
	}
}
