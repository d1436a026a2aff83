/*
 * Holds one license provider per JasperReports context and forwards license checks to it. The
 * manager is cached in the context under a key built from the class name. cachedInstance creates
 * and stores one on first use, while newCachedInstance always builds a new one and replaces the
 * stored entry. The provider is chosen once, at construction, from the first registered factory
 * extension and may be null, in which case checks report false, return null or throw.
 */
package com.brirenex.jasperreports.license;

import java.util.List;

import net.sf.jasperreports.engine.JasperReportsContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LicenseManager
{
	private static final Log log = LogFactory.getLog(LicenseManager.class);
	private static final String CONTEXT_KEY = LicenseManager.class.getName() + ".cachedInstance";

	private JasperReportsContext jasperReportsContext;
	private LicenseProvider provider;
	
	private LicenseManager(JasperReportsContext jasperReportsContext)
	{
		this.jasperReportsContext = jasperReportsContext;
		init();
	}

	public static LicenseManager newCachedInstance(JasperReportsContext jasperReportsContext)
	{
		LicenseManager licenseManager = new LicenseManager(jasperReportsContext);
		jasperReportsContext.setValue(CONTEXT_KEY, licenseManager);
		return licenseManager;
	}

	public static LicenseManager cachedInstance(JasperReportsContext jasperReportsContext)
	{
		LicenseManager licenseManager = (LicenseManager)jasperReportsContext.getValue(CONTEXT_KEY);
		if (licenseManager == null)
		{
			licenseManager = newCachedInstance(jasperReportsContext);
		}
		return licenseManager;
	}

	private void init()
	{
		List<LicenseProviderFactory> licenseProviders = this.jasperReportsContext.getExtensions(LicenseProviderFactory.class);
		if (licenseProviders != null && !licenseProviders.isEmpty())
		{
			if (licenseProviders.size() > 1 && log.isInfoEnabled())
			{
				log.info("Found more than one license provider factory extensions, using the first one");
			}
			LicenseProviderFactory factory = licenseProviders.get(0);
			this.provider = factory.createProvider(jasperReportsContext);
		}
		else
		{
			if (log.isInfoEnabled())
			{
				log.info("No license provider factory extensions found");
			}
			this.provider = null;
		}
	}

	private void requireProvider()
	{
		if (this.provider == null)
		{
			throw new LicenseException(LicenseException.CODE_NO_PROVIDER, "No license provider found");
		}
	}

	public synchronized boolean checkLicense(boolean forceLicenseRead)
	{
		// With no provider this returns false instead of throwing, unlike requireLicense and
		// requireFeature.
		return this.provider != null && this.provider.checkLicense(forceLicenseRead);
	}
	
	public synchronized void requireLicense()
	{
		// Throws a no-provider LicenseException before delegating, so a missing provider surfaces
		// as a license error code rather than a NullPointerException.
		requireProvider();
		this.provider.requireLicense();
	}
	
	public synchronized void requireFeature(String featureName)
	{
		requireProvider();
		this.provider.requireFeature(featureName);
	}
	
	public synchronized LicenseInfo getLicenseInfo()
	{
		// The result is null both when there is no provider and when the provider itself returns
		// null.
		return this.provider == null ? null : this.provider.getLicenseInfo();
	}
}
