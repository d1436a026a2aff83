/*
 * Angular gauge widget with a values dataset, color ranges, dials and trend points.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRange;

import java.util.List;

/**
 * AngularGauge Widget
 */
public interface AngularGauge extends WidgetComponent {

	
	WidgetDataset getValuesDataset();


	List<ColorRange> getColorRanges();


	List<AngularDial> getDials();


	List<TrendPoint> getTrendPoints();

	
}
