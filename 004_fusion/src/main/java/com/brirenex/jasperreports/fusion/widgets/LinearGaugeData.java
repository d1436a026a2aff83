/*
 * Holds evaluated linear gauge data for the XML generator: the base properties and hyperlink plus
 * color ranges, pointers and trend points. The lists are stored as given without copying, so later
 * changes to them show through.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRangeItem;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class LinearGaugeData extends AbstractWidgetData
{
	private final List<ColorRangeItem> colorRanges;
	private final List<LinearPointerData> pointers;
	private final List<TrendPointData> trendPoints;
	
	public LinearGaugeData(Map<String, Object> properties, JRPrintHyperlink hyperlink,
			List<ColorRangeItem> colorRanges, List<LinearPointerData> pointers,
			List<TrendPointData> trendPoints)
	{
		super(properties, hyperlink);
		
		this.colorRanges = colorRanges;
		this.pointers = pointers;
		this.trendPoints = trendPoints;
	}

	public List<ColorRangeItem> getColorRanges()
	{
		return colorRanges;
	}

	public List<LinearPointerData> getPointers()
	{
		return pointers;
	}

	public List<TrendPointData> getTrendPoints()
	{
		return trendPoints;
	}
}
