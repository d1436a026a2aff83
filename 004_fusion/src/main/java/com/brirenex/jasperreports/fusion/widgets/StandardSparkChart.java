/*
 * Keeps a spark chart's dataset and an ordered list of trend lines. The no-argument constructor
 * starts with an empty list. Building from another chart wraps its dataset in CompiledSparkDataset
 * and turns each of its trend lines into a StandardTrendLine made with the same factory. Changes
 * go through setDataset, addTrendLine and removeTrendLine, which report them to listeners. clone
 * copies the dataset and every trend line.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.StandardTrendLine;
import com.brirenex.jasperreports.fusion.TrendLine;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardSparkChart extends AbstractWidgetComponent implements SparkChart
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_DATASET = "dataset";
	
	public static final String PROPERTY_TREND_LINES = "trendLines";
	
	private SparkDataset dataset;
	
	private List<TrendLine> trendLines;
	
	public StandardSparkChart()
	{
		this.trendLines = new ArrayList<TrendLine>();
	}
	
	public StandardSparkChart(SparkChart chart, JRBaseObjectFactory factory)
	{
		super(chart, factory);
		this.dataset = new CompiledSparkDataset(chart.getDataset(), factory);
		List<TrendLine> chartTrendLines = chart.getTrendLines();
		// The list is sized to the source list so the copies fill it without growing, and the
		// source order is kept.
		this.trendLines = new ArrayList<TrendLine>(chartTrendLines.size());
		for (TrendLine trendLine : chartTrendLines) //NOSONAR
		{
			StandardTrendLine compiledTrendLine = new StandardTrendLine(trendLine, factory);
			trendLines.add(compiledTrendLine);
		}
	}
	
	@Override
	public SparkDataset getDataset() {
		return this.dataset;
	}
	
	public void setDataset(SparkDataset dataset) {
		Object old = this.dataset;
		this.dataset = dataset;
		getEventSupport().firePropertyChange(PROPERTY_DATASET, old, this.dataset);
	}

	@Override
	public List<TrendLine> getTrendLines() {
		return this.trendLines;
	}
	
	public void addTrendLine(TrendLine trendLine)
	{
		this.trendLines.add(trendLine);
		// The index reported is the new last slot: adding to a list of 2 makes its size 3 and
		// reports index 2.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_TREND_LINES, trendLine, trendLines.size() - 1);
	}
	
	public void removeTrendLine(TrendLine trendLine)
	{
		// indexOf matches by equals and finds the first match. When nothing matches, the list is
		// left alone and no event fires.
		int idx = trendLines.indexOf(trendLine);
		if (idx >= 0)
		{
			trendLines.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_TREND_LINES, trendLine, idx);
		}
	}
	
	@Override
	public Object clone()
	{
		StandardSparkChart clone = (StandardSparkChart) super.clone();
		clone.dataset = JRCloneUtils.nullSafeClone(dataset);
		clone.trendLines = JRCloneUtils.cloneList(trendLines);
		return clone;
	}
}
