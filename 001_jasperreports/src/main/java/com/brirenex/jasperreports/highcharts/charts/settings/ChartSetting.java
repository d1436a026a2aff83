/*
 * A cloneable, named chart setting that holds its list of ChartProperty definitions.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import com.brirenex.jasperreports.highcharts.ChartProperty;

import java.util.List;

import net.sf.jasperreports.engine.JRCloneable;

public interface ChartSetting extends JRCloneable
{

	String getName();

	List<ChartProperty> getProperties();
}
