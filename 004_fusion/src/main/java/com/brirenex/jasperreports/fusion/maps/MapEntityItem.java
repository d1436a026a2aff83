/*
 * Carries one evaluated map entity as an immutable holder. Color is typed Object so it can hold
 * either a Color or a color string, and whoever reads it must tell the two apart.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

/**
 * An evaluated map entity: its id, value, label, color (a Color or a color string), hyperlink and
 * properties.
 */
public class MapEntityItem
{
	private final String id;
	private final Number value;
	private final String label;
	private final Object color;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> entityProperties;

	public MapEntityItem(String id, Number value, String label, Object color, JRPrintHyperlink hyperlink,
			Map<String, Object> entityProperties)
	{
		this.id = id;
		this.value = value;
		this.label = label;
		this.color = color;
		this.hyperlink = hyperlink;
		// The properties map is kept by reference and not copied, so later changes made through
		// the caller's map or through the getter show through.
		this.entityProperties = entityProperties;
	}

	public String getId()
	{
		return id;
	}

	public Number getValue()
	{
		return value;
	}

	public String getLabel()
	{
		return label;
	}

	public Object getColor()
	{
		return color;
	}

	public JRPrintHyperlink getHyperlink()
	{
		return hyperlink;
	}

	public Map<String, Object> getEntityProperties()
	{
		return entityProperties;
	}
}
