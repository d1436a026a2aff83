/*
 * Turns a pie chart into a half pie by setting fixed plot options. It ignores the fill context and
 * measures, and verifyChartType reports no errors.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.List;

import net.sf.jasperreports.engine.analytics.dataset.DataMeasure;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.web.actions.AbstractAction;

public class SemiPieContributor implements ChartDataOutputContributor {

	@Override
	public void contribute(FillContext fillContext, ChartDataOutput chartDataOutput, List<FillMeasure> measures) {
		// Highcharts measures pie angles in degrees clockwise from the top, so -90 to 90 draws the
		// upper half. Placing the centre at 75% of the height moves that half down to fill the
		// plot.
		chartDataOutput.setChartProperty("plotOptions.pie.startAngle", -90);
		chartDataOutput.setChartProperty("plotOptions.pie.endAngle", 90);
		chartDataOutput.setChartProperty("plotOptions.pie.center", new String[]{"50%", "75%"});
		
	}

	@Override
	public void verifyChartType(ChartComponent chart, List<DataMeasure> visibleMeasures,
			AbstractAction.ActionErrors errors) {
		// no restrictions to verify
	}
	
}
