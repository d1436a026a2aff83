/*
 * Collects a chart's data: x and y category lists and an ordered list of series appended with
 * addSeries.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class StandardChartData implements ChartData, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Category lists stay null until set and keep the reference passed in, so the getters return
	 * null for charts without categories.
	 */
	private List<String> xCategories;
	private List<String> yCategories;
	private List<DataSeries> seriesList;
	
	public StandardChartData()
	{
		seriesList = new LinkedList<DataSeries>();
	}

	public void setXCategories(List<String> xCategories)
	{
		this.xCategories = xCategories;
	}

	public void setYCategories(List<String> yCategories)
	{
		this.yCategories = yCategories;
	}
	
	@Override
	public List<String> getXCategories()
	{
		return xCategories;
	}

	@Override
	public List<String> getYCategories()
	{
		return yCategories;
	}

	public void addSeries(DataSeries series)
	{
		seriesList.add(series);
	}
	
	@Override
	public List<DataSeries> getSeries()
	{
		// Returns the live list, so changes made through it affect this object.
		return seriesList;
	}
}
