/*
 * Defines a cloneable chart series with a name, a visibility flag, and the contributors that add
 * settings to its output.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;

public interface ChartSeries extends JRCloneable
{
	String getName();
	
	boolean isVisible();
	
	List<ChartSeriesContributor> getContributors();

}
