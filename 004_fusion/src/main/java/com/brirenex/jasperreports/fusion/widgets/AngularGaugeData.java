/*
 * Holds the evaluated content of one filled angular gauge. The base class keeps the chart
 * properties and widget hyperlink, and this class adds color ranges, dial values and trend points.
 * The lists are stored as passed, and the getters return those same list objects.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRangeItem;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class AngularGaugeData extends AbstractWidgetData
{
	
	private final List<ColorRangeItem> colorRanges;
	private final List<AngularDialData> dials;
	private final List<TrendPointData> trendPoints;

	public AngularGaugeData(Map<String, Object> chartProperties,
			JRPrintHyperlink widgetHyperlink,
			List<ColorRangeItem> colorRanges, List<AngularDialData> dials,
			List<TrendPointData> trendPoints)
	{
		super(chartProperties, widgetHyperlink);
		this.colorRanges = colorRanges;
		this.dials = dials;
		this.trendPoints = trendPoints;
	}

	public List<ColorRangeItem> getColorRanges()
	{
		return colorRanges;
	}

	public List<AngularDialData> getDials()
	{
		return dials;
	}

	public List<TrendPointData> getTrendPoints()
	{
		return trendPoints;
	}

}
