/*
 * Compile-stage handler for map components: it gathers every expression a map uses so they can be
 * compiled, checks the design and records broken rules on the verifier, and turns the design map
 * into a StandardMapComponent. Entity expressions go to the collector for the map's dataset, while
 * map-level, colour-range and item expressions go to the main one. The verify step rejects AUTO
 * evaluation, an empty or unknown group, a missing dataset, and shapes or markers that lack
 * required property names.
 */
package com.brirenex.jasperreports.fusion.maps;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemCompiler;
import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.components.items.ItemProperty;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentCompiler;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;

public class MapCompiler implements ComponentCompiler
{

	public static final String TYPE_SHAPE = "shape";
	public static final String TYPE_MARKER = "marker";
	
	@Override
	public void collectExpressions(Component component,
			JRExpressionCollector collector)
	{
		MapComponent map = (MapComponent) component;

		// Map-level expressions, including each map property's value, go to the main collector,
		// not the dataset's.
		collector.addExpression(map.getMapNameExpression());
		
		List<FusionProperty> properties = map.getMapProperties();
		for (FusionProperty property : properties)
		{
			collector.addExpression(property.getValueExpression());
		}
		
		FusionUtils.collectColorRangeExpressions(map.getColorRanges(), collector);

		// A null dataset is skipped here; verify is where its absence is reported.
		collectExpressions(map.getDataset(), collector);

		// ItemCompiler gathers the expressions of marker items, then of shape items.
		ItemData markerData = map.getMarkerData();
		ItemCompiler.collectExpressions(markerData, collector);
		
		ItemData shapeData = map.getShapeData();
		ItemCompiler.collectExpressions(shapeData, collector);
	}

	/**
	 * Registers the dataset with the collector, then sends each entity's ID, value, label and
	 * colour expressions, its hyperlink and any property values to the collector obtained for that
	 * dataset, so they are gathered in the dataset's scope. Returns at once for a null dataset.
	 */
	public static void collectExpressions(MapDataset dataset, JRExpressionCollector collector)
	{
		if (dataset == null)
		{
			return;
		}
		collector.collect(dataset);
		
		JRExpressionCollector datasetCollector = collector.getCollector(dataset);
		
		List<MapDatasetEntity> entities = dataset.getDatasetEntities();
		for (MapDatasetEntity entity : entities)
		{
			datasetCollector.addExpression(entity.getIdExpression());
			datasetCollector.addExpression(entity.getValueExpression());
			datasetCollector.addExpression(entity.getLabelExpression());
			datasetCollector.addExpression(entity.getColorExpression());
			datasetCollector.collectHyperlink(entity.getHyperlink());

			List<FusionProperty> entityProperties = entity.getEntityProperties();
			// A null entity property list is allowed and simply skipped.
			if (entityProperties != null)
			{
				for (Iterator<FusionProperty> entityIt = entityProperties.iterator(); entityIt.hasNext();)
				{
					FusionProperty property = entityIt.next();
					datasetCollector.addExpression(property.getValueExpression());
				}
			}
		}
	}

	/**
	 * Every problem is added as a broken rule, so one map can report several at once.
	 */
	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		MapComponent map = (MapComponent) component;

		EvaluationTimeEnum evaluationTime = map.getEvaluationTimeValue();
		// AUTO is refused outright. For GROUP the name must be non-empty and exist among the
		// design's groups: a name of "" gives the no-group rule, and "Region" with no such group
		// gives the not-found rule. Other evaluation times pass without checks here.
		if (evaluationTime == EvaluationTimeEnum.AUTO)
		{
			verifier.addBrokenRule("Auto evaluation time is not supported for maps", map);
		}
		else if (evaluationTime == EvaluationTimeEnum.GROUP)
		{
			String evaluationGroup = map.getEvaluationGroup();
			if (evaluationGroup == null || evaluationGroup.length() == 0)
			{
				verifier.addBrokenRule("No evaluation group set for map", map);
			}
			else if (!verifier.getReportDesign().getGroupsMap().containsKey(evaluationGroup))
			{
				verifier.addBrokenRule("Map evalution group \"" + evaluationGroup + " not found", map);
			}
		}
		
		verifier.verifyExpression(map.getMapNameExpression(), map,
				"Map name expression is null");
		
		MapDataset dataset = map.getDataset();
		// Unlike collectExpressions, verification treats a null dataset as an error; the entity
		// loop runs only when a dataset exists.
		if (dataset == null)
		{
			verifier.addBrokenRule("No dataset set for the map", map);
		}
		else
		{
			verifier.verifyElementDataset(dataset);
			
			List<MapDatasetEntity> entities = dataset.getDatasetEntities();
			for (MapDatasetEntity entity : entities)
			{
				verify(verifier, entity);
			}
		}
		
		FusionUtils.verifyProperties(map.getMapProperties(), verifier);

		FusionUtils.verifyColorRanges(map.getColorRanges(), verifier);
		
		ItemData shapeData = map.getShapeData();
		verifyShapeData(verifier, shapeData);
		
		ItemData markerData = map.getMarkerData();
		verifyMarkerData(verifier, markerData);
	}

	/**
	 * Only the ID expression carries a message for being absent; value, label and colour are
	 * verified with a null message.
	 */
	protected void verify(JRVerifier verifier, MapDatasetEntity entity)
	{
		verifier.verifyExpression(entity.getIdExpression(), entity,
				"Map entity ID expression is null");
		verifier.verifyExpression(entity.getValueExpression(), entity, null);
		verifier.verifyExpression(entity.getLabelExpression(), entity, null);
		verifier.verifyExpression(entity.getColorExpression(), entity, null);
		
		verifier.verifyHyperlink(entity.getHyperlink());
		
		FusionUtils.verifyProperties(entity.getEntityProperties(), verifier);
	}

	protected void verifyShapeData(JRVerifier verifier, ItemData shapeData)
	{
		// Shape data is optional, so null means nothing to check; its dataset is verified only
		// when one is set.
		if (shapeData == null)
		{
			return;
		}
		
		if (shapeData.getDataset() != null)
		{
			verifier.verifyElementDataset(shapeData.getDataset());
		}

		List<Item> items = shapeData.getItems();
		if (items != null)
		{
			for (Item item : items)
			{
				verifyShape(verifier, item);
			}
		}
	}

	/**
	 * Scans the shape's property names for id and type; each missing one adds its own rule against
	 * the property list. A shape whose property list is null is not checked.
	 */
	protected void verifyShape(JRVerifier verifier, Item shape)
	{
		List<ItemProperty> itemProperties = shape.getProperties();
		if (itemProperties != null)
		{
			boolean hasId = false, hasType = false;
			
			for (ItemProperty itemProperty : itemProperties)
			{
				if (MapComponent.PROPERTY_SHAPE_ID.equals(itemProperty.getName()))
				{
					hasId = true;
				}
				else if (MapComponent.PROPERTY_SHAPE_TYPE.equals(itemProperty.getName()))
				{
					hasType = true;
				}
			}
			
			if (!hasType)
			{
				verifier.addBrokenRule("Shape type not set.", itemProperties);
			}
			if (!hasId)
			{
				verifier.addBrokenRule("Shape ID not set.", itemProperties);
			}
		}
	}

	protected void verifyMarkerData(JRVerifier verifier, ItemData markerData)
	{
		if (markerData == null)
		{
			return;
		}
		
		if (markerData.getDataset() != null)
		{
			verifier.verifyElementDataset(markerData.getDataset());
		}

		List<Item> items = markerData.getItems();
		if (items != null)
		{
			for (Item item : items)
			{
				verifyMarker(verifier, item);
			}
		}
	}

	/**
	 * Like verifyShape but requires x, y and id. A marker with only id and x adds the single rule
	 * "Marker y coordinate not set."; a null property list skips the check.
	 */
	protected void verifyMarker(JRVerifier verifier, Item marker)
	{
		List<ItemProperty> itemProperties = marker.getProperties();
		if (itemProperties != null)
		{
			boolean hasId = false, hasX = false, hasY = false;
			
			for (ItemProperty itemProperty : itemProperties)
			{
				if (MapComponent.PROPERTY_MARKER_ID.equals(itemProperty.getName()))
				{
					hasId = true;
				}
				else if (MapComponent.PROPERTY_MARKER_X.equals(itemProperty.getName()))
				{
					hasX = true;
				}
				else if (MapComponent.PROPERTY_MARKER_Y.equals(itemProperty.getName()))
				{
					hasY = true;
				}
			}
			
			if (!hasX)
			{
				verifier.addBrokenRule("Marker x coordinate not set.", itemProperties);
			}
			if (!hasY)
			{
				verifier.addBrokenRule("Marker y coordinate not set.", itemProperties);
			}
			if (!hasId)
			{
				verifier.addBrokenRule("Marker ID not set.", itemProperties);
			}
		}
	}
	
	/**
	 * The compiled form is a StandardMapComponent built from the design map with the base object
	 * factory.
	 */
	@Override
	public Component toCompiledComponent(Component component,
			JRBaseObjectFactory baseFactory)
	{
		MapComponent map = (MapComponent) component;
		StandardMapComponent compiledMap = new StandardMapComponent(map, baseFactory);

		return compiledMap;
	}

}
