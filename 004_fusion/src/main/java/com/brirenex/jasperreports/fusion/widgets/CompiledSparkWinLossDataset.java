/*
 * Compiled form of a win/loss spark dataset. After the base constructor compiles the common
 * dataset parts, each design item is rebuilt as a StandardSparkWinLossItem from the same factory,
 * keeping its position. clone gives the copy a separate list of cloned items. collectExpressions
 * always throws UnsupportedOperationException.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseElementDataset;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class CompiledSparkWinLossDataset extends JRBaseElementDataset
	implements SparkWinLossDataset
{
	private static final long serialVersionUID = 1L;

	private List<SparkWinLossItem> items;
	
	public CompiledSparkWinLossDataset(SparkWinLossDataset dataset,
			JRBaseObjectFactory factory)
	{
		super(dataset, factory);
		
		List<SparkWinLossItem> datasetItems = dataset.getWinLossItems();
		items = new ArrayList<SparkWinLossItem>(datasetItems.size());
		for (SparkWinLossItem item : datasetItems) {
			// Passing the factory lets the item swap in the compiled versions of its own
			// expressions.
			StandardSparkWinLossItem compiledItem = 
					new StandardSparkWinLossItem(item, factory);
			items.add(compiledItem);
		}
	}

	@Override
	public List<SparkWinLossItem> getWinLossItems()
	{
		return items;
	}
	
	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object clone() 
	{
		CompiledSparkWinLossDataset clone = (CompiledSparkWinLossDataset) super.clone();
		// Without this line the clone would share the items list with the original.
		clone.items = JRCloneUtils.cloneList(items);
		return clone;
	}

}
