/*
 * Element dataset for a chart, exposing the list of items to evaluate.
 */
package com.brirenex.jasperreports.fusion.charts;

import java.util.List;

import net.sf.jasperreports.engine.JRElementDataset;

public interface ChartDataset extends JRElementDataset {

    List<ChartDatasetItem> getDatasetItems();

}
