/*
 * Checks a map shape item's evaluated properties at fill time. The per-property check is left
 * empty so that verifyValues can judge the properties as a set, because whether url is required
 * depends on the value of type.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.Map;

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemProperty;
import net.sf.jasperreports.components.items.fill.FillItem;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.component.FillContextProvider;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

/**
 * Fill-time shape item of a map: a shape needs an id and a type, and an image shape its url.
 */
public class FillShapeItem extends FillItem
{
	public static final String PROPERTY_ID = "id";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_URL = "url";
	public static final String TYPE_IMAGE = "image";

	public FillShapeItem(FillContextProvider fillContextProvider, Item item, JRFillObjectFactory factory)
	{
		super(fillContextProvider, item, factory);
	}

	@Override
	public void verifyValue(ItemProperty property, Object value) throws JRException
	{
		// shape properties are checked together, in verifyValues
	}

	@Override
	public void verifyValues(Map<String, Object> result) throws JRException
	{
		// A null result map passes with no check at all.
		if (result != null)
		{
			if (isEmpty(result.get(PROPERTY_ID)))
			{
				throw new JRException("Found empty value for shape ID");
			}
			Object type = result.get(PROPERTY_TYPE);
			if (isEmpty(type))
			{
				throw new JRException("Found empty value for shape type");
			}
			// The type is compared through toString, so a non-string type whose text is "image"
			// also needs a url, while every other type passes without one.
			if (TYPE_IMAGE.equals(type.toString()) && isEmpty(result.get(PROPERTY_URL)))
			{
				throw new JRException("Found empty value for image shape URL");
			}
		}
	}

	/**
	 * A value counts as empty when it is null or its text has length zero, so a single space is
	 * not empty.
	 */
	private static boolean isEmpty(Object value)
	{
		return value == null || value.toString().length() == 0;
	}
}
