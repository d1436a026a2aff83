package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Provider of chart localization options (language-specific).
 * 
 * <p>Implementations of this interface will be invoked by {@link ChartHtmlHandler}
 * and the returned JSON value will be used as the <code>lang</code> global option
 * of the chart.</p>
 * 
 * @see ChartHtmlHandler#getLocalizationProvider()
 */
public interface ChartLocalizationProvider
{

	/**
	 * Returns the localization options in JSON format.
	 * 
	 * @param exporterContext the exporter context
	 * @return the localization options in JSON format
	 */
	String getLocalizationJson(JRExporterContext exporterContext);
	
}
