package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.design.JRDesignElementDataset;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Implementation of the {@link SparkWinLossDataset} element dataset for the report designer.
 */
public class DesignSparkWinLossDataset extends JRDesignElementDataset implements SparkWinLossDataset
{
	public static final String PROPERTY_WIN_LOSS_ITEMS = "winLossItems";
	
	/**
	 * getWinLossItems() returns this list itself, so changes made through it fire no events.
	 */
	private List<SparkWinLossItem> items = new ArrayList<SparkWinLossItem>();

	private static final long serialVersionUID = 1L;


	@Override
	public List<SparkWinLossItem> getWinLossItems()
	{
		return items;
	}

	/**
	 * Adds a win/loss item.
	 * 
	 * @param item the win/loss item
	 */
	public void addWinLossItem(SparkWinLossItem item)
	{
		items.add(item);
		
		// The index reported is that of the item just appended, which is the last position.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_WIN_LOSS_ITEMS, 
				item, items.size() - 1);
	}

	/**
	 * Removes a win/loss item.
	 * 
	 * @param item the win/loss item
	 */
	public void removeWinLossItem(SparkWinLossItem item)
	{
		// Only the first equal item is removed; if it is absent nothing changes and no event
		// fires.
		int idx = items.indexOf(item);
		if (idx >= 0)
		{
			items.remove(idx);
			
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_WIN_LOSS_ITEMS, 
					item, idx);
		}
	}

	/**
	 * This method is not implemented for datasets.
	 * 
	 * @param collector not used
	 */
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object clone()
	{
		DesignSparkWinLossDataset clone = (DesignSparkWinLossDataset) super.clone();
		// super.clone() copies the field reference, so the list is replaced with the result of
		// cloneList.
		clone.items = JRCloneUtils.cloneList(items);
		return clone;
	}
}
