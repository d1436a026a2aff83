/*
 * Describes a contributor by its name and its list of properties, and can be cloned like other
 * report design objects.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;

public interface ChartSeriesContributor extends JRCloneable
{

	String getName();
	
	List<ChartSeriesProperty> getContributorProperties();

}
