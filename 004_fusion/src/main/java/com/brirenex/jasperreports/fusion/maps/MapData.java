/*
 * Holder for one evaluation's results: MapFillComponent builds it from its evaluated fields and
 * hands it to a MapGenerator, which produces the map XML. There are no setters; the constructor
 * stores the given references as they are.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.ColorRangeItem;

import java.util.List;
import java.util.Map;

public class MapData
{

	private Map<String, Object> properties;
	private List<ColorRangeItem> colorRanges;
	private List<MapEntityItem> entityItems;
	private List<EntityDef> entityDefs;
	private List<Map<String, Object>> markers;
	private List<Map<String, Object>> shapes;

	/**
	 * Shapes come before markers here; both have the same type, so swapping them still compiles.
	 * MapFillComponent passes null for either when the map has no such data.
	 */
	public MapData(Map<String, Object> properties,
			List<ColorRangeItem> colorRanges,
			List<MapEntityItem> entityItems, List<EntityDef> entityDefs
			, List<Map<String, Object>> shapes
			, List<Map<String, Object>> markers
			)
	{
		this.properties = properties;
		this.colorRanges = colorRanges;
		this.entityItems = entityItems;
		this.entityDefs = entityDefs;
		this.shapes = shapes;
		this.markers = markers;
	}
	
	public Map<String, Object> getProperties()
	{
		return properties;
	}

	public List<ColorRangeItem> getColorRanges()
	{
		return colorRanges;
	}
	
	public List<MapEntityItem> getEntityItems()
	{
		return entityItems;
	}
	
	public final List<EntityDef> getEntityDefs()
	{
		return entityDefs;
	}

	public final List<Map<String, Object>> getMarkers()
	{
		return markers;
	}

	public final List<Map<String, Object>> getShapes()
	{
		return shapes;
	}
	
}
