/*
 * Fill-time marker item built on FillPlaceItem. Each evaluated property passes through
 * getEvaluatedValue, which rewrites the color property into a hex string. Per-property
 * verification is skipped, and verifyValues then checks the complete property map, requiring id, x
 * and y and filling in a default shapeId.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.Map;

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemProperty;
import net.sf.jasperreports.components.map.fill.FillPlaceItem;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.component.FillContextProvider;
import net.sf.jasperreports.engine.fill.JRFillExpressionEvaluator;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.type.ColorEnum;
import net.sf.jasperreports.engine.util.JRColorUtil;

public class FillPositionItem extends FillPlaceItem 
{
	public static final String PROPERTY_COLOR = "color";
	
	public FillPositionItem(FillContextProvider fillContextProvider, Item item, JRFillObjectFactory factory)
	{
		super(fillContextProvider, item, factory);
	}
	@Override
	public Object getEvaluatedValue(ItemProperty property, JRFillExpressionEvaluator evaluator, byte evaluation) throws JRException {
		
		Object result = super.getEvaluatedValue(property, evaluator, evaluation);
		
		// Convert the color property to a hex color value, defaulting to red
		if(PROPERTY_COLOR.equals(property.getName()))
		{
			// The evaluated color must be a String or null, since any other type fails the cast; a
			// null color becomes the hex value of red.
			result = JRColorUtil.getColorHexa(JRColorUtil.getColor((String)result, ColorEnum.RED.getColor()));
		}
		
		return result;
	}
	
	@Override
	public void verifyValue(ItemProperty property, Object value) throws JRException 
	{
		
		// No per-property verification is done for markers
		
	}
	
	@Override
	public void verifyValues(Map<String, Object> result) throws JRException 
	{
		if(result != null)
		{
			// The checks run in the order id, x, y, and the first empty one throws. x and y go
			// through String.valueOf, so a numeric 0 counts as present while an empty string does
			// not.
			Object id = result.get("id");
			if(id == null || id.toString().length() == 0)
			{
				throw new JRException("Found empty value for marker ID");
			}
			
			Object x = result.get("x");
			if(x == null || String.valueOf(x).length() == 0)
			{
				throw new JRException("Found empty value for marker x position");
			}
			
			Object y = result.get("y");
			if(y == null || String.valueOf(y).length() == 0)
			{
				throw new JRException("Found empty value for marker y position");
			}
			
			// If there is no shapeId defined set the shapeId to 'circle'
			Object shapeId = result.get("shapeId");
			if(shapeId == null || shapeId.toString().length() == 0)
			{
				// Both a missing and an empty shapeId are replaced, and the default is written
				// into the map the caller passed in. A null map skips every check.
				result.put("shapeId", "circle");
			}
		}
	}
}
