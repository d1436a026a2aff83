/*
 * Carries what a spark chart serialises: base properties and hyperlink, plus the collected values
 * and evaluated trend lines. Both lists are kept as the references passed in.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.NumericalTrendLineData;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class SparkChartData extends AbstractWidgetData
{
	
	/**
	 * Values are in dataset order, with nulls already dropped by SparkFillDataset.
	 */
	private final List<Number> values;
	private final List<NumericalTrendLineData> trendLines;

	public SparkChartData(Map<String, Object> properties, JRPrintHyperlink hyperlink,
			List<Number> values, List<NumericalTrendLineData> trendLines)
	{
		super(properties, hyperlink);
		this.values = values;
		this.trendLines = trendLines;
	}

	public List<Number> getValues()
	{
		return values;
	}

	public List<NumericalTrendLineData> getTrendLines()
	{
		return trendLines;
	}

}
