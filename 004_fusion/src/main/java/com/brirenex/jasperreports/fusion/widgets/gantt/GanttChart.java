/*
 * Design-side gantt chart widget. It has category sets, a datatable, trend lines and legend items.
 * Processes, tasks and connectors each come with their own properties, a dataset, and a list of
 * definitions. Milestones have a dataset and a list but no properties.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.TrendLine;
import com.brirenex.jasperreports.fusion.widgets.WidgetComponent;
import com.brirenex.jasperreports.fusion.widgets.WidgetDataset;

import java.util.List;

public interface GanttChart extends WidgetComponent
{
	/**
	 * Together with useTime, this reports whether the chart's values are treated as dates and
	 * times.
	 */
	boolean useDate();

	boolean useTime();

	List<CategorySet> getCategorySets();

	List<FusionProperty> getProcessesProperties();

	/**
	 * Each group that has a dataset has its own, separate from the widget's other datasets.
	 */
	WidgetDataset getProcessesDataset();

	List<GanttProcess> getProcesses();

	List<FusionProperty> getTasksProperties();

	WidgetDataset getTasksDataset();

	List<Task> getTasks();

	List<FusionProperty> getConnectorsProperties();

	WidgetDataset getConnectorsDataset();

	List<Connector> getConnectors();

	WidgetDataset getMilestonesDataset();

	Datatable getDatatable();

	List<Milestone> getMilestones();
	
	List<TrendLine> getTrendLines();
	
	List<LegendItem> getLegendItems();
}
