package com.brirenex.jasperreports.highcharts.charts;

import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Strategy for turning a resource key base into a location string.
 */
public interface ResourceLocationResolver {

	/**
	 * Returns the value to be used as location for a resource defined by key base.
	 */
	String getResourceLocation(JRExporterContext exporterContext, String base);
	
}
