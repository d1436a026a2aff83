package com.brirenex.jasperreports.highcharts.charts.render;

/**
 * Contains information about a JS resource.
 */
public interface ScriptResource {

	String getResourceLocation();

	/**
	 * Whether the script may be compiled; RequirejsScriptResource defaults this to true.
	 */
	boolean isCompilable();

}
