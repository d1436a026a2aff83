/*
 * Reads the widgets base URL from a JasperReports configuration property. The property name
 * defaults to the base URL key and can be changed through setPropertyName.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

public class JRConfigFlashLocationResolver extends AbstractFlashLocationResolver
{
	public static final String PROPERTY_BASE_WIDGETS_FLASH_URL = "com.brirenex.jasperreports.fusion.widgets.base.swf.url";
	public static final String PROPERTY_BASE_WIDGETS_FLASH_PATH = "com.brirenex.jasperreports.fusion.widgets.base.swf.path";
	
	/**
	 * Both getWidgetsBaseLocation overloads read this name at lookup time, so a change through
	 * setPropertyName affects later calls.
	 */
	private String propertyName = PROPERTY_BASE_WIDGETS_FLASH_URL;

	protected String getWidgetsBaseLocation(JasperReportsContext jasperReportsContext)
	{
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(propertyName);
	}
	
	protected String getWidgetsBaseLocation(JRExporterContext exporterContext)
	{
		// Only the wrapped JasperReportsContext is used, so both overloads give the same base.
		return getWidgetsBaseLocation(exporterContext.getJasperReportsContext());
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
