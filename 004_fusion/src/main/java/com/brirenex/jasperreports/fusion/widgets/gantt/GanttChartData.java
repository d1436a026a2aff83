/*
 * Holds the evaluated content of one filled Gantt chart, matching the design parts the compiler
 * checks. The process, task and connector lists each come with a separate map of group-level
 * properties, alongside milestones, trend lines, legend items and one datatable. All fields are
 * final and set once in the constructor, and the getters return the stored references, so a caller
 * holding a returned list or map shares it with this object.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.widgets.AbstractWidgetData;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class GanttChartData extends AbstractWidgetData
{

	/**
	 * useDate and useTime are stored independently; nothing here requires either one to be set.
	 */
	private final boolean useDate;
	private final boolean useTime;
	private final List<CategorySetData> categorySets;
	private final Map<String, Object> processesProperties;
	private final List<ProcessData> processes;
	private final Map<String, Object> tasksProperties;
	private final List<TaskData> tasks;
	/**
	 * A single datatable for the whole chart rather than a list, mirroring the one optional
	 * datatable on the design chart.
	 */
	private final DatatableData datatableData;
	private final Map<String, Object> connectorsProperties;
	private final List<ConnectorData> connectors;
	private final List<MilestoneData> milestones;
	/**
	 * Date-based trend lines, matching the Date type the compiler passes when verifying trend
	 * lines.
	 */
	private final List<DateTrendLineData> trendLines;
	private final List<LegendItemData> legendItems;

	public GanttChartData(
			Map<String, Object> properties,
			JRPrintHyperlink hyperlink,
			boolean useDate,
			boolean useTime,
			List<CategorySetData> categorySets,
			Map<String, Object> processesProperties,
			List<ProcessData> processes,
			Map<String, Object> tasksProperties,
			List<TaskData> tasks,
			DatatableData datatableData,
			Map<String, Object> connectorsProperties,
			List<ConnectorData> connectors,
			List<MilestoneData> milestones,
			List<DateTrendLineData> trendLines,
			List<LegendItemData> legendItems
			)
	{
		// The chart-wide properties and hyperlink go to the superclass rather than to fields of
		// this class.
		super(properties, hyperlink);

		this.useDate = useDate;
		this.useTime = useTime;
		// Lists and maps are kept as passed, with no copy or null check.
		this.categorySets = categorySets;
		this.processesProperties = processesProperties;
		this.processes = processes;
		this.tasksProperties = tasksProperties;
		this.tasks = tasks;
		this.datatableData = datatableData;
		this.connectorsProperties = connectorsProperties;
		this.connectors = connectors;
		this.milestones = milestones;
		this.trendLines = trendLines;
		this.legendItems = legendItems;
	}

	/**
	 * @return the categorySets
	 */
	public List<CategorySetData> getCategorySets()
	{
		return categorySets;
	}

	/**
	 * @return the processesProperties
	 */
	public Map<String, Object> getProcessesProperties()
	{
		return processesProperties;
	}

	/**
	 * @return the processes
	 */
	public List<ProcessData> getProcesses()
	{
		return processes;
	}

	/**
	 * @return the tasksProperties
	 */
	public Map<String, Object> getTasksProperties()
	{
		return tasksProperties;
	}

	/**
	 * @return the tasks
	 */
	public List<TaskData> getTasks()
	{
		return tasks;
	}

	/**
	 * @return the useDate
	 */
	public boolean useDate()
	{
		return useDate;
	}

	/**
	 * @return the useTime
	 */
	public boolean useTime()
	{
		return useTime;
	}

	/**
	 * @return the legendItems
	 */
	public List<LegendItemData> getLegendItems()
	{
		return legendItems;
	}

	/**
	 * @return the trendLines
	 */
	public List<DateTrendLineData> getTrendLines()
	{
		return trendLines;
	}

	/**
	 * @return the milestones
	 */
	public List<MilestoneData> getMilestones()
	{
		return milestones;
	}

	/**
	 * @return the datatableData
	 */
	public DatatableData getDatatableData()
	{
		return datatableData;
	}

	/**
	 * @return the connectorsProperties
	 */
	public Map<String, Object> getConnectorsProperties()
	{
		return connectorsProperties;
	}

	/**
	 * @return the connectors
	 */
	public List<ConnectorData> getConnectors()
	{
		return connectors;
	}

}
