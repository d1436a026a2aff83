package com.brirenex.jasperreports.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;

public class LicenseManagerTest
{
	@Test
	public void withoutProviderChecksFailAndFeaturesAreRefused()
	{
		LicenseManager manager = LicenseManager.newCachedInstance(
				GrantingLicenseProviderFactory.withoutProvider(DefaultJasperReportsContext.getInstance()));

		assertFalse(manager.checkLicense(false));
		try
		{
			manager.requireFeature("highcharts");
			fail("feature granted without a provider");
		}
		catch (LicenseException e)
		{
			assertEquals(LicenseException.CODE_NO_PROVIDER, e.getErrorCode());
		}
	}

	@Test
	public void registeredProviderIsAskedForFeatures()
	{
		LicenseManager manager = LicenseManager.cachedInstance(new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance()));

		assertTrue(manager.checkLicense(false));
		manager.requireFeature("fusion");
		assertTrue(GrantingLicenseProviderFactory.REQUIRED_FEATURES.contains("fusion"));
	}
}
