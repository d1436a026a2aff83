/*
 * Export-side view of a chart: its Highcharts configuration variable name and script, required
 * script resource keys, the font families it uses and the detail-chart flag.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.Collection;
import java.util.List;

import net.sf.jasperreports.engine.export.HtmlFontFamily;

public interface PrintChart 
{

	public String getHighchartsConfigVarName();

	public String getHighchartsConfigScript();
	
	public List<String> getScriptResourceKeys();
	
	public Collection<HtmlFontFamily> getFontFamilies();

	public Boolean getDetailChartEnabled();
}
