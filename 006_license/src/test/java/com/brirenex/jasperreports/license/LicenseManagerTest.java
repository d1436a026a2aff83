/*
 * Tests LicenseManager with and without a license provider, switched through
 * GrantingLicenseProviderFactory's static flag.
 */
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
		// The flag is static and shared by all tests, so the finally block restores it.
		// newCachedInstance builds a manager after the change, so that manager sees no provider.
		GrantingLicenseProviderFactory.granting = false;
		try
		{
			LicenseManager manager = LicenseManager.newCachedInstance(new SimpleJasperReportsContext());
			assertFalse(manager.checkLicense(false));
			manager.requireFeature("highcharts");
			fail("feature granted without a provider");
		}
		catch (LicenseException e)
		{
			// With no provider, requireFeature throws LicenseException with the no-provider code.
			assertEquals(LicenseException.CODE_NO_PROVIDER, e.getErrorCode());
		}
		finally
		{
			GrantingLicenseProviderFactory.granting = true;
		}
	}

	@Test
	public void registeredProviderIsAskedForFeatures()
	{
		// The registered factory grants every check and adds each requested feature name to its
		// shared list.
		LicenseManager manager = LicenseManager.cachedInstance(new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance()));

		assertTrue(manager.checkLicense(false));
		manager.requireFeature("fusion");
		assertTrue(GrantingLicenseProviderFactory.REQUIRED_FEATURES.contains("fusion"));
	}
}
