/*
 * Design-time contract for a map component: evaluation time and group, a map name expression, map
 * properties, colour ranges, an entity names bundle, the entity dataset, and optional marker and
 * shape item data. The constants include the property names MapCompiler requires on markers (id,
 * x, y) and on shapes (id, type).
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.ColorRange;
import com.brirenex.jasperreports.fusion.FusionProperty;

import java.util.List;

import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.engine.JRCloneable;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public interface MapComponent extends Component, JRCloneable
{

	/**
	 * Marker and shape IDs share the same property name, "id".
	 */
	public static final String PROPERTY_MARKER_ID = "id";
	public static final String PROPERTY_MARKER_SHAPE_ID = "shapeId";
	public static final String PROPERTY_DEFAULT_SHAPE = "circle";
	
	public static final String PROPERTY_MARKER_X = "x";
	public static final String PROPERTY_MARKER_Y = "y";
	
	public static final String PROPERTY_SHAPE_ID = "id";
	public static final String PROPERTY_SHAPE_TYPE = "type";
	public static final String PROPERTY_SHAPE_URL = "url";
	
	public static final String ELEMENT_shapeData = "shapeData";
	
	public static final String ELEMENT_markerData = "markerData";
	
	public static final String SHAPE_TYPE_image = "image";
	
	MapDataset getDataset();
	
	EvaluationTimeEnum getEvaluationTimeValue();
	
	String getEvaluationGroup();
	
	JRExpression getMapNameExpression();
	
	List<FusionProperty> getMapProperties();
	
	List<ColorRange> getColorRanges();
	
	String getEntityNamesBundle();

	ItemData getMarkerData();
	
	ItemData getShapeData();

}
