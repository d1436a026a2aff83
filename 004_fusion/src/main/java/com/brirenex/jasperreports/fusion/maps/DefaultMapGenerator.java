package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.ColorRangeItem;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.export.HyperlinkUtil;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

/**
 * Builds the map XML in this order: map attributes, entity definitions, color ranges, data
 * entities, then shapes and markers.
 */
public class DefaultMapGenerator implements MapGenerator 
{
	
	private FusionUtils fusionUtils = null;
	
	protected void init(FillContext fillContext)
	{
		this.fusionUtils = FusionUtils.getInstance(fillContext.getFiller().getJasperReportsContext());
	}
	
	public String generateMapXml(FillContext fillContext, MapData map)
	{
		// fusionUtils is set from the fill context on each call. The write helpers use it, so this
		// must run first.
		init(fillContext);
		
		StringBuffer data = new StringBuffer();
		StringBuffer markerData = new StringBuffer();
		StringBuffer shapesData = new StringBuffer();
		// map properties
		data.append("<map");
		Map<String,Object> mapProperties = map.getProperties();
		for(Map.Entry<String, Object> e : mapProperties.entrySet())
		{
			data.append(" ");
			data.append(e.getKey());
			data.append("='");
			// Attribute values are encoded, and attribute names are written as given.
			String valueStr = FusionUtils.toPropertyValueString(e.getValue());
			data.append(fusionUtils.encodeValue(valueStr));
			data.append("'");
		}
		data.append(">");
			
		// entity definitions for the map
		writeEntityDefs(map.getEntityDefs(), data);
		// color ranges for the map
		writeMapColorRanges(map.getColorRanges(), data);
		// map data
		data.append("<data>");
		
		List<MapEntityItem> items = map.getEntityItems();
		ListIterator<MapEntityItem> it = items.listIterator();
		while (it.hasNext()) 
		{
			MapEntityItem entityItem = it.next();
			
			data.append("<entity id='");
			data.append(fusionUtils.encodeValue(entityItem.getId()));
			data.append("'");
			
			if(entityItem.getValue() != null)
			{
				data.append(" value='");
				data.append(entityItem.getValue());
				data.append("'");
			}
			
			if(entityItem.getLabel() != null)
			{
				data.append(" displayValue='");
				data.append(fusionUtils.encodeValue(entityItem.getLabel()));
				data.append("'");
			}
			
			if(entityItem.getColor() != null)
			{
				data.append(" color='");
				data.append(FusionUtils.toColorString(entityItem.getColor()));
				data.append("'");
			}
			
			// add any additional custom properties
			Map<String, Object> entityProperties = entityItem.getEntityProperties();
			if(entityProperties != null && !entityProperties.isEmpty())
			{
				Object value = null;				
				for(String name : entityProperties.keySet())
				{
					// Booleans become "1" or "0", and a null value drops the attribute.
					value = convertValue(entityProperties.get(name));
					
					if(value != null)
					{
						data.append(" ");
						data.append(name);
						data.append("='");
						data.append(fusionUtils.encodeValue(value.toString()));
						data.append("'");
					}
				}
			}
			
			// add hyperlink properties
			JRPrintHyperlink hyperlink = entityItem.getHyperlink();
			if(hyperlink != null)
			{
				String tooltip = hyperlink.getHyperlinkTooltip();
				if(tooltip != null)
				{
					data.append(" toolText='");
					data.append(fusionUtils.encodeValue(tooltip));
					data.append("'");
				}
				
				// The tooltip is written even when the hyperlink type is NONE. Only the link
				// attribute depends on the type.
				if(hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
				{
					data.append(" link='");
					// The hyperlinks need to be added at the end so a place holder with the index of the item is added instead
					data.append(HyperlinkUtil.makeLinkPlaceholder("link-" + it.previousIndex()));
					data.append("'");
				}
			}
			
			data.append("/>");
		}
		
		data.append("</data>");
		
		List<Map<String,Object>> shapes = map.getShapes();
		// Shapes are built here but appended only inside <markers>. They appear in the output only
		// when at least one marker exists.
		if(shapes != null && !shapes.isEmpty())
		{
			shapesData.append("<shapes>");
		
			for(Map<String, Object> shapeProperties : shapes)
			{
				//<shape id='department' type='rect' x='290' y='175' width='106' height='25' fillColor='eaeaea' toFront='0' />
				shapesData.append("<shape ");
				
				Set<String> propertyNames = shapeProperties.keySet();
				
				Object value = null;
				
				for(String name : propertyNames)
				{
					value = convertValue(shapeProperties.get(name));
					
					if(value != null)
					{
						shapesData.append(name +"='"+fusionUtils.encodeValue(value.toString())+"' ");
					}
				}
				
				shapesData.append("/>");
			}
			
			shapesData.append("</shapes>");
		}
		
		List<Map<String,Object>> markers = map.getMarkers();
		if(markers != null && !markers.isEmpty())
		{
			/*
			<markers>
				<shapes>
					<shape id='department' type='rect' x='290' y='175' width='106' height='25' fillColor='eaeaea' toFront='0' />
					<shape id='marker' type='circle' extendedMarker='0'/>
				</shapes>
				<definition>
					<marker id='India' label='India['6']' shapeId='marker' showLabel='0' showTooltip='1' x='697.15' y='254.95' radius='4' fillColor='E7126A' lineColor='BC0E56' lineThickness='4' lineAlpha='10' fillAlpha='100' toolText='India:' />
					<marker id='United States of America' label='United States of America['6']' shapeId='marker' showLabel='0' showTooltip='1' x='148.66' y='285.09' radius='4' fillColor='E7126A' lineColor='BC0E56' lineThickness='4' lineAlpha='10' fillAlpha='100' toolText='United States of America:' />
					<marker id='China' label='China['10']' shapeId='marker' showLabel='0' showTooltip='1' x='807.9' y='580.59' radius='5' fillColor='F32E6E' lineColor='B10A46' lineThickness='4' lineAlpha='10' fillAlpha='100' toolText='China:' />
				</definition>
				<application>
					<marker id='department' label='${department_placeMarkersDept}' showLabel='0' shapeId='department' x='182' y='28' scale='100' showTooltip='0' toolText='This is tooltip' link='page-OLAP View_text-12.html' />
				</application>
			</markers>
			*/
			
			markerData.append("<markers>");
			
			StringBuffer definitions = new StringBuffer("<definition>");
			StringBuffer applications = new StringBuffer("<application>");
			
			for(Map<String,Object> markerProperties : markers)
			{
				definitions.append("<marker ");
				applications.append("<marker ");
				
				Set<String> propertyNames = markerProperties.keySet();
				Object value = null;
				for(String name : propertyNames)
				{
					value = convertValue(markerProperties.get(name));
					if(value != null)
					{
						// id, shapeId, label and labelPos go to both definition and application.
						// x, y and radius go to definition only, and toolText, link and scale to
						// application only. Any other property name is dropped.
						if("id".equals(name) || "shapeId".equals(name) || "label".equals(name) || "labelPos".equals(name))
						{
							definitions.append(name +"='"+fusionUtils.encodeValue(value.toString())+"' ");
							applications.append(name +"='"+fusionUtils.encodeValue(value.toString())+"' ");
						}
						else if("x".equals(name) || "y".equals(name) || "radius".equals(name))
						{
							definitions.append(name +"='"+fusionUtils.encodeValue(value.toString())+"' ");
						}
						else if("toolText".equals(name) || "link".equals(name) || "scale".equals(name))
						{
							applications.append(name +"='"+fusionUtils.encodeValue(value.toString())+"' ");
						}
						
					}
				}
						
				definitions.append("/>");
				applications.append("/>");
			}
			
			definitions.append("</definition>");
			applications.append("</application>");
			
			markerData.append(shapesData);
			markerData.append(definitions);
			markerData.append(applications);
			
			markerData.append("</markers>");
		}
		
		// markerData stays empty when there are no markers.
		data.append(markerData);
		
		// close the xml document
		data.append("</map>");
		
		return data.toString();
	}
	
	/**
	 * Writes the XML attributes for the color ranges associated with the map.
	 */
	protected void writeMapColorRanges(List<ColorRangeItem> colorRanges, StringBuffer xmlData)
	{
		// Color ranges use "color" and "displayValue" as their attribute names.
		fusionUtils.writeColorRanges(colorRanges, xmlData, "color", 
				"displayValue");
	}
	
	/**
	 * Nothing is written for a null or empty list. Short and long names are optional attributes.
	 */
	protected void writeEntityDefs(List<EntityDef> entityDefs, StringBuffer data) {
		if (entityDefs != null && !entityDefs.isEmpty()) {
			data.append("<entityDef>");
			for (EntityDef entity : entityDefs) {
				data.append("<entity internalId='");
				data.append(fusionUtils.encodeValue(entity.getInternalId()));
				data.append("'");
				if (entity.getShortName() != null) {
					data.append(" sName='");
					data.append(fusionUtils.encodeValue(entity.getShortName()));
					data.append("'");
				}
				if (entity.getLongName() != null) {
					data.append(" lName='");
					data.append(fusionUtils.encodeValue(entity.getLongName()));
					data.append("'");
				}
				data.append("/>");
			}
			data.append("</entityDef>");
		}
	}

	/**
	 * Converts a value for fusion.
	 * 
	 * @return the value for fusion.
	 */
	protected Object convertValue(Object value)
	{
		// Boolean.TRUE.equals accepts null. Non-boolean values, null included, are returned
		// unchanged.
		if(Boolean.TRUE.equals(value))
		{
			return "1";
		}
		else if(Boolean.FALSE.equals(value))
		{
			return "0";
		}
		return value;
	}
}
