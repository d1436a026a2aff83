/*
 * Fill-time item data for map markers: construction is left to the inherited base class, and the
 * override below makes each marker item fill as a FillPositionItem. MapFillComponent builds one
 * when the design has marker data.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.components.items.fill.FillItem;
import net.sf.jasperreports.components.map.fill.FillItemData;
import net.sf.jasperreports.engine.component.FillContextProvider;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class FillPositionItemData extends FillItemData
{

	public FillPositionItemData(
		FillContextProvider contextProvider, 
		ItemData itemData,
		JRFillObjectFactory factory
		)
	{
		super(contextProvider, itemData, factory);
	}

	@Override
	public FillItem getFillItem(FillContextProvider contextProvider,
			Item item, JRFillObjectFactory factory)
	{
		return new FillPositionItem(contextProvider, item, factory);
	}

}
