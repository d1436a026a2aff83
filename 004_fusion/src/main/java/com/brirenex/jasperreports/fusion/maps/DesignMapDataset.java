/*
 * Editable design-time map dataset whose entities are kept in an ordered list. Adding or removing
 * through the methods here fires a collection event carrying the element's index. Changes made
 * directly on the list returned by getDatasetEntities fire nothing.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.design.JRDesignElementDataset;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class DesignMapDataset extends JRDesignElementDataset implements MapDataset
{
	public static final String PROPERTY_DATASET_ENTITIES = "datasetEntities";

	private static final long serialVersionUID = 1L;
	
	private List<MapDatasetEntity> datasetEntities = new ArrayList<MapDatasetEntity>();
		
	public void collectExpressions(JRExpressionCollector collector)
	{
		MapCompiler.collectExpressions(this, collector);
	}
	
	@Override
	public List<MapDatasetEntity> getDatasetEntities() 
	{
		return datasetEntities;
	}
	
	public void addDatasetEntity(MapDatasetEntity datasetEntity)
	{
		datasetEntities.add(datasetEntity);
		// After the append the new entity sits at size() - 1; for example, the third entity added
		// is reported at index 2.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_DATASET_ENTITIES, datasetEntity, datasetEntities.size() - 1);
	}

	public void removeDatasetEntity(MapDatasetEntity datasetEntity)
	{
		// indexOf uses equals and finds only the first match; an entity that is not in the list
		// leaves the list unchanged and fires no event.
		int idx = datasetEntities.indexOf(datasetEntity);
		if (idx >= 0)
		{
			datasetEntities.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_DATASET_ENTITIES, datasetEntity, idx);
		}
	}
	

	public Object clone() 
	{
		DesignMapDataset clone = (DesignMapDataset)super.clone();
		clone.datasetEntities = JRCloneUtils.cloneList(datasetEntities);
		return clone;
	}
}
