/*
 * Contract for a license backend; LicenseManager delegates each of its checks here.
 */
package com.brirenex.jasperreports.license;

public interface LicenseProvider
{
	boolean checkLicense(boolean forceLicenseRead);

	void requireLicense();
	
	void requireFeature(String featureName);
	
	LicenseInfo getLicenseInfo();
}
