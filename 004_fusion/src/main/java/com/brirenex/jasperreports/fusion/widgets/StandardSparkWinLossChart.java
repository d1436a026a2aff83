/*
 * Holds the dataset of a spark win-loss chart. The copy constructor wraps the source chart's
 * dataset in CompiledSparkWinLossDataset using the given factory. setDataset notifies listeners
 * under dataset, and clone gives the copy its own dataset.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardSparkWinLossChart extends AbstractWidgetComponent implements SparkWinLossChart
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_DATASET = "dataset";
	
	private SparkWinLossDataset dataset;
	
	public StandardSparkWinLossChart()
	{
	}
	
	public StandardSparkWinLossChart(SparkWinLossChart chart, JRBaseObjectFactory factory)
	{
		super(chart, factory);
		this.dataset = new CompiledSparkWinLossDataset(chart.getDataset(), factory);
	}
	
	@Override
	public SparkWinLossDataset getDataset() {
		return this.dataset;
	}
	
	public void setDataset(SparkWinLossDataset dataset) {
		Object old = this.dataset;
		this.dataset = dataset;
		getEventSupport().firePropertyChange(PROPERTY_DATASET, old, this.dataset);
	}

	@Override
	public Object clone()
	{
		StandardSparkWinLossChart clone = (StandardSparkWinLossChart) super.clone();
		// Without this the clone would share the dataset object that super.clone copied by
		// reference.
		clone.dataset = JRCloneUtils.nullSafeClone(dataset);
		return clone;
	}
}
