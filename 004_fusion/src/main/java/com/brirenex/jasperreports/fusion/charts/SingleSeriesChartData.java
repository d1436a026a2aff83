/*
 * Single-series chart data backed by an ordered list of items, where each index accessor reads the
 * item at that position and count is the list size.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.NumericalTrendLineData;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class SingleSeriesChartData extends BaseChartData
{
	/**
	 * The list order is the order in which set elements are written.
	 */
	private final List<ChartDataItem> dataItems;
	
	protected SingleSeriesChartData(
			Map<String, Object> chartProperties,
			JRPrintHyperlink chartHyperlink,
			List<NumericalTrendLineData> trendLines,
			List<ChartDataItem> dataItems
			)
	{
		super(chartProperties, chartHyperlink, trendLines);
		
		this.dataItems = dataItems;
	}
	
	public int count()
	{
		return dataItems.size();
	}

	public String getItemLabel(int itemIndex)
	{
		return item(itemIndex).getLabel();
	}

	/**
	 * The index must lie in 0..count()-1, otherwise List.get throws; each accessor also needs a
	 * non-null item at that index.
	 */
	protected ChartDataItem item(int itemIndex)
	{
		return dataItems.get(itemIndex);
	}
	
	public Number getItemValue(int itemIndex)
	{
		return item(itemIndex).getValue();
	}

	public String getItemDisplayValue(int itemIndex)
	{
		return item(itemIndex).getDisplayValue();
	}

	public JRPrintHyperlink getItemHyperlink(int itemIndex)
	{
		return item(itemIndex).getHyperlink();
	}
}
