/*
 * Carries the serialised form of a win/loss spark chart: base properties and hyperlink, plus the
 * list of result items, kept as the reference passed in.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class SparkWinLossData extends AbstractWidgetData
{
	
	private final List<SparkWinLossDataItem> winLossItems;

	public SparkWinLossData(Map<String, Object> properties, JRPrintHyperlink hyperlink,
			List<SparkWinLossDataItem> winLossItems)
	{
		super(properties, hyperlink);
		this.winLossItems = winLossItems;
	}

	public List<SparkWinLossDataItem> getWinLossItems()
	{
		return winLossItems;
	}
}
