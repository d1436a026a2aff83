/*
 * Defines a spark chart widget fed by a values dataset, with trend lines.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.TrendLine;

import java.util.List;

public interface SparkChart extends WidgetComponent
{

	SparkDataset getDataset();
	
	List<TrendLine> getTrendLines();

}
