package com.brirenex.jasperreports.fusion.charts;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Location resolver that uses a JasperReports property to determine the base URL
 * for chart Flash files.
 * 
 */
public class JRConfigFlashLocationResolver extends AbstractFlashLocationResolver
{
	/**
	 * This property can be used by the resolver to resolve the URL where 
	 * the chart Flash are located.
	 */
	public static final String PROPERTY_BASE_CHARTS_FLASH_URL = 
		"com.brirenex.jasperreports.fusion.charts.base.swf.url";
	
	/**
	 * Property for the path where the chart Flash files are located.
	 */
	public static final String PROPERTY_BASE_CHARTS_FLASH_PATH = 
		"com.brirenex.jasperreports.fusion.charts.base.swf.path";

	/**
	 * Defaults to the URL property. It can be switched to PROPERTY_BASE_CHARTS_FLASH_PATH or any
	 * other property through the setter.
	 */
	private String propertyName = PROPERTY_BASE_CHARTS_FLASH_URL;

	public JRConfigFlashLocationResolver()
	{
	}
	
	protected String getBaseChartsUrl(JasperReportsContext jasperReportsContext)
	{
		// An unset property gives a null base, so chartURL returns null.
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(propertyName);
	}

	protected String getBaseChartsUrl(JRExporterContext exporterContext)
	{
		// Only the JasperReports context of the exporter context is used. A null exporter context
		// is not handled here.
		return getBaseChartsUrl(exporterContext.getJasperReportsContext());
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}

}
