/*
 * Holds the evaluated form of a trend point: start and end numbers, a label, a color and a
 * property map, all fixed at construction.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.awt.Color;
import java.util.Map;

public class TrendPointData 
{

	private final Number startValue;
	private final Number endValue;
	private final String label;
	private final Color color;
	/**
	 * The field is final only as a reference. The map passed in is stored as is, so any change the
	 * caller makes to it shows through getProperties.
	 */
	private final Map<String, Object> properties;
	
	public TrendPointData(Number startValue, Number endValue, String label,
			Color color, Map<String, Object> properties) {
		this.startValue = startValue;
		this.endValue = endValue;
		this.label = label;
		this.color = color;
		this.properties = properties;
	}

	public Number getStartValue() {
		return startValue;
	}

	public Number getEndValue() {
		return endValue;
	}

	public String getLabel() {
		return label;
	}

	public Color getColor() {
		return color;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

}
