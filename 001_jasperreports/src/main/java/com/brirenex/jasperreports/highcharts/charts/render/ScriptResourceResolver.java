/*
 * Contract for turning a resource name into a ScriptResource for a given export.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import net.sf.jasperreports.engine.export.JRExporterContext;

public interface ScriptResourceResolver {

	ScriptResource resolveScript(JRExporterContext exporterContext, String resourcesLocation);

}
