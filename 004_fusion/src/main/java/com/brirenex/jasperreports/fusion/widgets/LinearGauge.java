package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRange;

import java.util.List;

/**
 * Component for generating linear gauge charts.
 */
public interface LinearGauge extends WidgetComponent
{
	/**
	 * The dataset from which the pointers are generated.
	 * 
	 * @return the values dataset
	 */
	WidgetDataset getValuesDataset();
	
	/**
	 * The color range definitions.
	 * 
	 * @return the color ranges
	 */
	List<ColorRange> getColorRanges();
	
	/**
	 * Evaluated per record when a values dataset is set, otherwise once against the report.
	 */
	List<LinearPointer> getPointers();
	
	/**
	 * Always evaluated against the report, even when a values dataset is set.
	 */
	List<TrendPoint> getTrendPoints();
}
