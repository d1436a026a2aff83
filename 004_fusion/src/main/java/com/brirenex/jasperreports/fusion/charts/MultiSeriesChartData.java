/*
 * Multi-series chart data kept as two label arrays and a nested map keyed first by series label
 * and then by item label. The index accessors turn a position into labels through the arrays and
 * then look up the item in the map. A pair with no item returns null for its value, display value
 * and hyperlink, which the generator writes as an empty set.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.NumericalTrendLineData;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class MultiSeriesChartData extends BaseChartData
{
	private final String[] seriesLabels;
	private final String[] itemLabels;
	/**
	 * Outer keys are series labels and inner keys are item labels, matching the strings in the two
	 * arrays.
	 */
	private final Map<String, Map<String, ChartDataItem>> items;
	
	protected MultiSeriesChartData(
			Map<String, Object> chartProperties,
			JRPrintHyperlink chartHyperlink,
			List<NumericalTrendLineData> trendLines,
			String[] seriesLabels,
			String[] itemLabels,
			Map<String, Map<String, ChartDataItem>> items
			)
	{
		super(chartProperties, chartHyperlink, trendLines);
		
		this.seriesLabels = seriesLabels;
		this.itemLabels = itemLabels;
		this.items = items;
	}
	
	
	public int getSeriesCount()
	{
		return seriesLabels.length;
	}
	
	public int getItemCount()
	{
		return itemLabels.length;
	}
	
	public String getSeriesLabel(int seriesIdx)
	{
		return seriesLabels[seriesIdx];
	}
	
	public String getItemLabel(int itemIdx)
	{
		return itemLabels[itemIdx];
	}
	
	/**
	 * Returns null when that series has no item for that item label.
	 */
	public Number getItemValue(int seriesIdx, int itemIdx)
	{
		ChartDataItem item = item(seriesIdx, itemIdx);
		return item == null ? null : item.getValue();
	}
	
	public String getItemDisplayValue(int seriesIdx, int itemIdx)
	{
		ChartDataItem item = item(seriesIdx, itemIdx);
		return item == null ? null : item.getDisplayValue();
	}

	protected ChartDataItem item(int seriesIdx, int itemIdx)
	{
		// Every series label needs an entry in the outer map, since only the inner lookup is
		// allowed to miss. Duplicate labels in an array resolve to the same item.
		Map<String, ChartDataItem> seriesItems = items.get(seriesLabels[seriesIdx]);
		ChartDataItem item = seriesItems.get(itemLabels[itemIdx]);
		return item;
	}
	
	public JRPrintHyperlink getItemHyperlink(int seriesIdx, int itemIdx)
	{
		ChartDataItem item = item(seriesIdx, itemIdx);
		return item == null ? null : item.getHyperlink();
	}
}
