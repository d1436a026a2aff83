/*
 * Reads map base locations directly from JasperReports configuration properties. The name of the
 * URL property defaults to the base URL key and can be replaced through setPropertyName. The
 * script path always comes from the fixed path key.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class JRConfigFlashLocationResolver extends AbstractFlashLocationResolver
{
	public static final String PROPERTY_BASE_MAP_FLASH_URL = "com.brirenex.jasperreports.fusion.maps.base.swf.url";
	public static final String PROPERTY_BASE_MAP_FLASH_PATH = "com.brirenex.jasperreports.fusion.maps.base.swf.path";
	
	/**
	 * Both getBaseMapsURL overloads read this name; getBaseMapsPath does not use it.
	 */
	private String propertyName = PROPERTY_BASE_MAP_FLASH_URL;

	protected String getBaseMapsURL(JasperReportsContext jasperReportsContext)
	{
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(propertyName);
	}
	
	protected String getBaseMapsURL(JRExporterContext exporterContext)
	{
		// Only the JasperReportsContext inside the exporter context is used, so both overloads
		// resolve the same URL.
		return getBaseMapsURL(exporterContext.getJasperReportsContext());
	}

	public String getPropertyName()
	{
		return propertyName;
	}
	
	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}

	protected String getBaseMapsPath(JRExporterContext exporterContext)
	{
		return JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).getProperty(PROPERTY_BASE_MAP_FLASH_PATH);
	}
}
