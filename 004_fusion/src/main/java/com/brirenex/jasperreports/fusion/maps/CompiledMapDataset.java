/*
 * Compiled form of a map dataset. The superclass copies the dataset's base settings through the
 * factory, then every entity is rebuilt as a StandardMapDatasetEntity with the same factory.
 * Callers see the entities only through a read-only view, and clone gives the copy its own entity
 * list.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseElementDataset;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class CompiledMapDataset extends JRBaseElementDataset implements MapDataset
{


	private static final long serialVersionUID = 1L;
	

	private List<MapDatasetEntity> datasetEntities;

	
	public CompiledMapDataset(MapDataset dataset, JRBaseObjectFactory factory)
	{
		super(dataset, factory);
		
		List<MapDatasetEntity> entities = dataset.getDatasetEntities();
		// The list is sized to the source count, and the entities keep their source order.
		datasetEntities = new ArrayList<MapDatasetEntity>(entities.size());
		for (MapDatasetEntity entity : entities)
		{
			StandardMapDatasetEntity datasetEntity = new StandardMapDatasetEntity(entity, factory);
			datasetEntities.add(datasetEntity);
		}
	}


	public void collectExpressions(JRExpressionCollector collector)
	{
		MapCompiler.collectExpressions(this, collector);
	}

	
	@Override
	public List<MapDatasetEntity> getDatasetEntities() 
	{
		return Collections.unmodifiableList(datasetEntities);
	}
	
	public Object clone() 
	{
		CompiledMapDataset clone = (CompiledMapDataset)super.clone();
		// super.clone copies this field by reference, so without cloneList the clone and this
		// dataset would share one entity list.
		clone.datasetEntities = JRCloneUtils.cloneList(datasetEntities);
		return clone;
	}
}
