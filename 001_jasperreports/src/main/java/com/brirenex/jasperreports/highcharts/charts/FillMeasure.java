/*
 * Holds one measure to be charted, its position among the measures and an optional chart series
 * definition that decides its visibility. It also keeps a per-measure map of series properties
 * that callers fill through setSeriesProperty.
 */
package com.brirenex.jasperreports.highcharts.charts;

import java.util.LinkedHashMap;

import net.sf.jasperreports.engine.analytics.data.Measure;

public class FillMeasure {

	private final Measure measure;
	private final int measureIndex;
	
	private final FillChartSeries chartSeries;
	/**
	 * Starts empty. A LinkedHashMap keeps properties in the order first set, and setting the same
	 * name again replaces the value without moving it.
	 */
	private final LinkedHashMap<String,Object> seriesProperties;
	
	public FillMeasure(Measure measure, int measureIndex, FillChartSeries chartSeries) {
		this.measure = measure;
		this.measureIndex = measureIndex;
		this.chartSeries = chartSeries;
		this.seriesProperties = new LinkedHashMap<String,Object>();
	}
	
	public boolean isVisible() {
		// return true if the measure chart series property is not set
		return chartSeries == null || chartSeries.isVisible();
	}
	
	public Measure getMeasure() {
		return measure;
	}
	
	public int getMeasureIndex() {
		return measureIndex;
	}
	
	public FillChartSeries getChartSeries() {
		return chartSeries;
	}
	
	public LinkedHashMap<String, Object> getSeriesProperties() {
		return seriesProperties;
	}
	
	public void setSeriesProperty(String name, Object value) {
		seriesProperties.put(name, value);
	}
	
}
