/*
 * Extension type; LicenseManager uses only the first one found to build its provider.
 */
package com.brirenex.jasperreports.license;

import net.sf.jasperreports.engine.JasperReportsContext;

public interface LicenseProviderFactory
{
	LicenseProvider createProvider(JasperReportsContext jasperReportsContext);
}
