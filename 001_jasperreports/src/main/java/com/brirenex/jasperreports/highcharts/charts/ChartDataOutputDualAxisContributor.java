/*
 * Sets up a two-axis chart: a primary y axis and a secondary axis placed on the opposite side. The
 * last measure is moved onto the secondary axis and drawn as lastMeasureType. verifyChartType
 * enforces the same two-measure minimum as contribute, but it records an error instead of
 * throwing.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.settings.StandardPrintChartSetting;

import java.util.List;

import net.sf.jasperreports.engine.analytics.dataset.DataMeasure;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.web.actions.AbstractAction;

public class ChartDataOutputDualAxisContributor implements ChartDataOutputContributor
{
	private final String lastMeasureType;

	public ChartDataOutputDualAxisContributor(String lastMeasureType)
	{
		this.lastMeasureType = lastMeasureType;
	}

	@Override
	public void contribute(FillContext context, ChartDataOutput dataOutput, 
			List<FillMeasure> fillMeasures)
	{
		if (fillMeasures.size() < 2)
		{
			throw new ChartException("dual.axis.two.measures", (Object[]) null);
		}

		//primary axis
		int axis0Index = 0;
		StandardPrintChartSetting axis0 = new StandardPrintChartSetting("yAxis");
		axis0.setPropertyValue("_jrAxisIndex", axis0Index);
		// The primary axis gets a title only when it carries a single measure. With measures A, B
		// and C, only C is moved, so A and B share axis 0 and that axis stays untitled.
		if (fillMeasures.size() == 2)
		{
			axis0.setPropertyValue("title.text", fillMeasures.get(0).getMeasure().getLabel());
		}
		dataOutput.addChartSetting("_jrMeasureYAxis" + axis0Index, axis0);
		
		//secondary axis
		FillMeasure lastMeasure = fillMeasures.get(fillMeasures.size() - 1);
		int axis1Index = 1;
		StandardPrintChartSetting axis1 = new StandardPrintChartSetting("yAxis");
		axis1.setPropertyValue("_jrAxisIndex", axis1Index);
		axis1.setPropertyValue("title.text", lastMeasure.getMeasure().getLabel());
		axis1.setPropertyValue("opposite", true);
		dataOutput.addChartSetting("_jrMeasureYAxis" + axis1Index, axis1);
		// Only the last measure gets a yAxis series property, and it points at index 1.
		lastMeasure.setSeriesProperty("yAxis", axis1Index);
		
		lastMeasure.setSeriesProperty("type", lastMeasureType);
	}

	@Override
	public void verifyChartType(ChartComponent chart, 
			List<DataMeasure> measures, AbstractAction.ActionErrors errors)
	{
		if (measures.size() < 2)
		{
			errors.add("com.brirenex.jasperreports.highcharts.exception.dual.axis.two.measures");
		}
	}
	
}
