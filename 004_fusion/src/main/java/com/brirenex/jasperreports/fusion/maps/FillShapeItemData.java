/*
 * Fill-time item data for map shapes: construction is left to the inherited base class, and the
 * override below makes each shape item fill as a FillShapeItem. MapFillComponent builds one when
 * the design has shape data.
 */
package com.brirenex.jasperreports.fusion.maps;

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.components.items.fill.FillItem;
import net.sf.jasperreports.components.items.fill.FillItemData;
import net.sf.jasperreports.engine.component.FillContextProvider;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class FillShapeItemData extends FillItemData
{

	public FillShapeItemData(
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
		return new FillShapeItem(contextProvider, item, factory);
	}

}
