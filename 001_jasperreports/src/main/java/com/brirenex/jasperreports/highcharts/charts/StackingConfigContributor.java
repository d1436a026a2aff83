/*
 * Sets the stacking mode for all series from the value given at construction.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.util.ChartDataSettingOutput;

public class StackingConfigContributor implements ChartConfigContributor {

	private final String stacking;
	
	public StackingConfigContributor(String stacking) {
		this.stacking = stacking;
	}
	
	@Override
	public void contribute(ChartSettingContext context, ChartDataSettingOutput outputObject) {
		// A null mode writes nothing, leaving the stacking that the rest of the configuration or
		// the Highcharts defaults give.
		if (stacking != null) {
			outputObject.setChartProperty("plotOptions.series.stacking", stacking);
		}
	}
	
}
