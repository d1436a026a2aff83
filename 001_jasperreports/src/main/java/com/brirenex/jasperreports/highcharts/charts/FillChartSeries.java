/*
 * Wraps a ChartSeries for report filling by giving each of its contributors a
 * FillSeriesContributor. Calls to initialize, evaluate and the two contribute methods are
 * forwarded to every wrapper, in the series' contributor order. Callers pick the series for a
 * measure with matches, which compares names. initialize should come before evaluate, and evaluate
 * before contributing, so the wrappers have fill context and values ready.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorChartData;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorInputData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.analytics.data.Measure;
import net.sf.jasperreports.engine.component.FillContext;

public class FillChartSeries
{
	private final ChartSeries chartSeries;
	/**
	 * Built once in the constructor and never changed, so the contributor set is fixed at
	 * construction time.
	 */
	private final List<FillSeriesContributor> contributors;

	public FillChartSeries(ChartSeries chartSeries)
	{
		this.chartSeries = chartSeries;
		
		List<ChartSeriesContributor> seriesContributors = chartSeries.getContributors();
		// A series with no contributor list is treated as having none, so later calls simply loop
		// over an empty list.
		if(seriesContributors == null)
		{
			contributors = Collections.emptyList();
		}
		else
		{
			contributors = new ArrayList<FillSeriesContributor>(seriesContributors.size());
			for (ChartSeriesContributor seriesContributor : seriesContributors)
			{
				FillSeriesContributor fillContributor = new FillSeriesContributor(seriesContributor);
				contributors.add(fillContributor);
			}
		}
	}
	
	public void initialize(FillContext fillContext)
	{
		for (FillSeriesContributor contributor : contributors)
		{
			contributor.initialize(fillContext);
		}
	}
	
	/**
	 * Each wrapper evaluates with the same evaluation time. The first JRException stops the loop,
	 * so later contributors are not evaluated.
	 */
	public void evaluate(byte evaluation) throws JRException
	{
		for (FillSeriesContributor contributor : contributors)
		{
			contributor.evaluate(evaluation);
		}
	}

	/**
	 * Matches only on exact, case-sensitive equality between the measure name and the series name.
	 */
	public boolean matches(Measure measure)
	{
		return measure.getName().equals(chartSeries.getName());
	}

	public boolean isVisible()
	{
		return chartSeries.isVisible();
	}

	/**
	 * Applies each contributor's series-level settings to chartData in list order. Later
	 * contributors act after earlier ones on the same chartData.
	 */
	public void contributeToSeries(SeriesContributorInputData baseInputData, SeriesContributorChartData chartData)
	{
		for (FillSeriesContributor contributor : contributors)
		{
			contributor.contributeToSeries(baseInputData, chartData);
		}
	}

	/**
	 * The per-item counterpart of contributeToSeries, forwarded to the same contributors in the
	 * same order.
	 */
	public void contributeToSeriesItem(SeriesContributorInputData baseInputData, SeriesContributorChartData chartData)
	{
		for (FillSeriesContributor contributor : contributors)
		{
			contributor.contributeToSeriesItem(baseInputData, chartData);
		}
	}
	

}
