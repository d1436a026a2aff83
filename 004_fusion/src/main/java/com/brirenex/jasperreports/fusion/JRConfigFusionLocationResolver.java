package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Default implementation of the {@link com.brirenex.jasperreports.fusion.FusionLocationResolver}
 * extension point, which extracts the information from JR configuration properties.
 * <ul>
 * <li>{@link #PROPERTY_BASE_FUSION_PATH} can be used to set the location of Fusion resource files</li>
 * <li>{@link #PROPERTY_BASE_FUSION_URL} can be used to set the base URL of Fusion resources</li>
 * </ul>
 */
public class JRConfigFusionLocationResolver implements FusionLocationResolver
{
	/**
	 * Configuration property that defines the base URL of Fusion resources.
	 */
	public static final String PROPERTY_BASE_FUSION_URL = 
		"com.brirenex.jasperreports.fusion.base.url";
	
	
	/**
	 * Configuration property that defines the path to Fusion resource files.
	 */
	public static final String PROPERTY_BASE_FUSION_PATH = 
		"com.brirenex.jasperreports.fusion.base.path";

	/**
	 * Returns null when the property is not set, since no default location is supplied.
	 */
	@Override
	public String getFusionLocationUrl(
			JasperReportsContext jasperReportsContext)
	{
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(PROPERTY_BASE_FUSION_URL);
	}

	@Override
	public String getFusionLocationUrl(JRExporterContext exporterContext)
	{
		// Both URL lookups read the same property from the JasperReports context.
		return getFusionLocationUrl(exporterContext.getJasperReportsContext());
	}

	@Override
	public String getFusionLocationPath(JRExporterContext exporterContext)
	{
		// Returns null when the path property is not set.
		return JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).getProperty(PROPERTY_BASE_FUSION_PATH);
	}

}
