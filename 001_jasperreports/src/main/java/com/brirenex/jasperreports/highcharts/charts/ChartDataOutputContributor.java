/*
 * Contract for code that adjusts a chart's output at fill time based on its measures, and that
 * checks whether the chosen chart type suits those measures, recording any problems in errors.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.List;

import net.sf.jasperreports.engine.analytics.dataset.DataMeasure;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.web.actions.AbstractAction;

public interface ChartDataOutputContributor
{
	void contribute(FillContext context, ChartDataOutput dataOutput, 
			List<FillMeasure> fillMeasures);

	void verifyChartType(ChartComponent chart, List<DataMeasure> measures, 
			AbstractAction.ActionErrors errors);
}
