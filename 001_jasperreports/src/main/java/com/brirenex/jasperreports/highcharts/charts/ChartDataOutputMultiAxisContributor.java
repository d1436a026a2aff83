/*
 * Requires at least two measures and, walking them in list order, registers one y-axis chart
 * setting per measure keyed by its position, then binds that measure's series to the same axis
 * index. One shared instance serves all callers because the contributor keeps no state.
 * verifyChartType applies the same two-measure rule by adding an error key instead of throwing.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.settings.StandardPrintChartSetting;

import java.util.List;
import java.util.ListIterator;

import net.sf.jasperreports.engine.analytics.dataset.DataMeasure;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.web.actions.AbstractAction;

/**
 * Adds a y axis per measure to the highcharts output, placing all but the first axis on the opposite side.
 */
public class ChartDataOutputMultiAxisContributor implements ChartDataOutputContributor
{
	private static final ChartDataOutputMultiAxisContributor INSTANCE = new ChartDataOutputMultiAxisContributor();
	
	public static ChartDataOutputMultiAxisContributor instance()
	{
		return INSTANCE;
	}

	protected ChartDataOutputMultiAxisContributor()
	{
	}
	
	@Override
	public void contribute(FillContext fillContext, ChartDataOutput chartDataOutput, List<FillMeasure> measures)
	{
		// With zero or one measure there is no second axis to place, so filling fails here.
		if (measures.size() < 2)
		{
			throw new ChartException("multi.axis.two.measures", (Object[]) null);
		}
		
		ListIterator<FillMeasure> it = measures.listIterator();
		while (it.hasNext())
		{
			FillMeasure measure = it.next();
			// Calling previousIndex right after next gives the zero-based position of the measure
			// just returned: 0 for the first measure, 1 for the second.
			int yAxisIndex = it.previousIndex();
			
			StandardPrintChartSetting yAxisSetting = new StandardPrintChartSetting("yAxis");
			yAxisSetting.setPropertyValue("_jrAxisIndex", yAxisIndex);
			yAxisSetting.setPropertyValue("title.text", measure.getMeasure().getLabel());
			if (yAxisIndex > 0)
			{
				yAxisSetting.setPropertyValue("opposite", true);
			}
			chartDataOutput.addChartSetting("_jrMeasureYAxis" + yAxisIndex, yAxisSetting);
			
			measure.setSeriesProperty("yAxis", yAxisIndex);
		}
	}

	@Override
	public void verifyChartType(ChartComponent chart, List<DataMeasure> visibleMeasures, AbstractAction.ActionErrors errors)
	{
		if (visibleMeasures.size() < 2)
		{
			errors.add("com.brirenex.jasperreports.highcharts.exception.multi.axis.two.measures");
		}
	}

}
