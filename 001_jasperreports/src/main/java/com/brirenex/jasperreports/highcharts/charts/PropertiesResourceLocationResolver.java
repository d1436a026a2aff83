/*
 * Resolves a resource's base location from the configuration properties of the exporter's
 * JasperReports context.
 */
package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class PropertiesResourceLocationResolver extends AbstractResourceLocationResolver {

	public static final String PROPERTY_SUFFIX_URL = "$url";
	
	@Override
	protected String getBaseResourceLocation(JRExporterContext exporterContext, String name) {
		// The key is the name plus "$url". For name "highcharts", the value of property
		// "highcharts$url" is returned.
		String propertyName = name + PROPERTY_SUFFIX_URL;
		JasperReportsContext jasperReportsContext = exporterContext.getJasperReportsContext();
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(propertyName);
	}

}
