package com.brirenex.jasperreports.highcharts.charts.data;

/**
 * A single point in a DataSeries. The hierarchy, color-value and padding accessors below apply
 * only to the chart types named in their comments.
 */
public interface SeriesItem
{
	String getName();
	
	Number getX();
	
	Number getY();
	
	Number getZ();
	
	Number getValue();
	
	DataProperties getItemProperties();
	
	/**
	 * Returns the hierarchical id of an item point within a chart hierarchy (valid for TreeMap and Sunburst)
	 */
	String getId();

	/**
	 * Returns the hierarchical father id of an item point within a chart hierarchy (valid for TreeMap and Sunburst)
	 */
	String getParent();

	/**
	 * Returns the hierarchical full name of an item point within a chart hierarchy (valid for TreeMap and Sunburst)
	 */
	String getFullName();
	
	/**
	 * Returns the color value for color axis (Choropleth maps)
	 */
	Number getColorValue();

	/**
	 * Returns the point padding (valid for Pictorial chart type)
	 */
	Integer getPointPadding();

}
