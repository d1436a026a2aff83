/*
 * Compile-time form of a chart dataset: the constructor copies the base element dataset through
 * JRBaseObjectFactory and converts each design item into a StandardChartDatasetItem. Items are
 * exposed read-only, expression collection is rejected for compiled objects, and clone gives each
 * copy its own item list through JRCloneUtils.cloneList.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseElementDataset;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class CompiledChartDataset extends JRBaseElementDataset implements ChartDataset
{

	private static final long serialVersionUID = 1L;
	
	private List<ChartDatasetItem> items;
	
	protected CompiledChartDataset(ChartDataset dataset, JRBaseObjectFactory factory)
	{
		super(dataset, factory);
		
		List<ChartDatasetItem> datasetItems = dataset.getDatasetItems();
		// The list is sized to the source and keeps the source's item order.
		items = new ArrayList<ChartDatasetItem>(datasetItems.size());
		for (ChartDatasetItem item : datasetItems)
		{
			StandardChartDatasetItem datasetItem = new StandardChartDatasetItem(item, factory);
			items.add(datasetItem);
		}
	}
	
	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		// not implemented for "compiled" objects
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ChartDatasetItem> getDatasetItems()
	{
		// A wrapper is made on each call, so callers cannot add or remove items, but they get the
		// item objects themselves.
		return Collections.unmodifiableList(items);
	}

	@Override
	public Object clone()
	{
		CompiledChartDataset clone = (CompiledChartDataset) super.clone();
		clone.items = JRCloneUtils.cloneList(items);
		return clone;
	}
}
