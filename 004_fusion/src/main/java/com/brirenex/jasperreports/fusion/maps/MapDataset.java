/*
 * Element dataset that also lists the map entities to compile and verify.
 */
package com.brirenex.jasperreports.fusion.maps;

import java.util.List;

import net.sf.jasperreports.engine.JRElementDataset;

public interface MapDataset extends JRElementDataset
{

	List<MapDatasetEntity> getDatasetEntities();

}
