/*
 * Design-time chart dataset that keeps a mutable list of dataset items and fires collection events
 * naming the "items" property and the affected index whenever the add or remove methods change the
 * list.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.design.JRDesignElementDataset;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class DesignChartDataset extends JRDesignElementDataset implements ChartDataset
{
	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_DATASET_ITEMS = "items";
	
	private List<ChartDatasetItem> items;
	
	public DesignChartDataset()
	{
		items = new ArrayList<ChartDatasetItem>();
	}
	
	public void addDatasetItem(ChartDatasetItem item)
	{
		items.add(item);
		// The event index is size minus one after the add, which is the new item's position.
		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_DATASET_ITEMS, item, items.size() - 1);
	}
	
	public void removeDatasetItem(ChartDatasetItem item)
	{
		// Uses equals and removes only the first match; an item that is not found changes nothing
		// and fires no event.
		int idx = items.indexOf(item);
		if (idx >= 0)
		{
			items.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_DATASET_ITEMS, item, idx);
		}
	}
	
	@Override
	public List<ChartDatasetItem> getDatasetItems()
	{
		// Returns the live list, so changes made through it bypass the events.
		return items;
	}
	
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object clone()
	{
		DesignChartDataset clone = (DesignChartDataset) super.clone();
		// The clone gets its own list from cloneList, so adding or removing items on one copy does
		// not affect the other.
		clone.items = JRCloneUtils.cloneList(items);
		return clone;
	}
}
