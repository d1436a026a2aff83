/*
 * Configures a polar Highcharts chart drawn as a spider web. Points sit on the tick marks, axis
 * lines have zero width, grid lines join as polygons and the value axis starts at zero.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.util.ChartDataSettingOutput;

public class SpiderConfigContributor implements ChartConfigContributor {

	@Override
	public void contribute(ChartSettingContext context,	ChartDataSettingOutput outputObject) {
		outputObject.setChartProperty("chart.polar", true);
		outputObject.setChartProperty("xAxis.tickmarkPlacement", "on");	
		outputObject.setChartProperty("xAxis.lineWidth", 0);
		outputObject.setChartProperty("plotOptions.series.pointPlacement", "on");
		outputObject.setChartProperty("yAxis.gridLineInterpolation", "polygon");	
		outputObject.setChartProperty("yAxis.lineWidth", 0);
		outputObject.setChartProperty("yAxis.min", 0);	
	}
}
