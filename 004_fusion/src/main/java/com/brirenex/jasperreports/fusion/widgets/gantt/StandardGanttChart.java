/*
 * Models a Gantt chart widget: date and time flags, category sets, then processes, tasks and
 * connectors, each paired with its own property list and an optional dataset, plus an optional
 * datatable, milestones with an optional dataset, trend lines and legend items. The default
 * constructor starts with useDate true, useTime false, every list empty and every dataset and the
 * datatable null. The copy constructor turns each part of another chart into its Standard or
 * Compiled counterpart through a JRBaseObjectFactory. Setters and add/remove methods change state
 * and then fire property or collection events through the inherited getEventSupport. clone
 * deep-copies every list, dataset and the datatable on top of the superclass copy.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.StandardTrendLine;
import com.brirenex.jasperreports.fusion.TrendLine;
import com.brirenex.jasperreports.fusion.widgets.AbstractWidgetComponent;
import com.brirenex.jasperreports.fusion.widgets.CompiledWidgetDataset;
import com.brirenex.jasperreports.fusion.widgets.WidgetDataset;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardGanttChart extends AbstractWidgetComponent implements GanttChart
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * These strings are passed as the property name of every change event this class fires, so
	 * listeners that filter by name rely on them staying the same.
	 */
	public static final String PROPERTY_USE_DATE = "useDate";
	public static final String PROPERTY_USE_TIME = "useTime";
	public static final String PROPERTY_CATEGORY_SETS = "categorySets";
	public static final String PROPERTY_PROCESSES_PROPERTIES = "processesProperties";
	public static final String PROPERTY_PROCESSES_DATASET = "processesDataset";
	public static final String PROPERTY_PROCESSES = "processes";
	public static final String PROPERTY_TASKS_PROPERTIES = "tasksProperties";
	public static final String PROPERTY_TASKS_DATASET = "tasksDataset";
	public static final String PROPERTY_TASKS = "tasks";
	public static final String PROPERTY_CONNECTORS_PROPERTIES = "connectorsProperties";
	public static final String PROPERTY_CONNECTORS_DATASET = "connectorsDataset";
	public static final String PROPERTY_CONNECTORS = "connectors";
	public static final String PROPERTY_TREND_LINES = "trendLines";
	public static final String PROPERTY_LEGEND_ITEMS = "legendItems";
	public static final String PROPERTY_MILESTONES_DATASET = "milestonesDataset";
	public static final String PROPERTY_MILESTONES = "milestones";
	public static final String PROPERTY_DATATABLE = "datatable";
	
	/**
	 * Set to true by the default constructor, while useTime starts false.
	 */
	private boolean useDate;
	private boolean useTime;
	
	private List<CategorySet> categorySets;
	
	/**
	 * Processes, tasks and connectors each have the same three parts: a property list, a dataset
	 * that may be null, and the list of elements.
	 */
	private List<FusionProperty> processesProperties;
	private WidgetDataset processesDataset;
	private List<GanttProcess> processes;
	
	private List<FusionProperty> tasksProperties;
	private WidgetDataset tasksDataset;
	private List<Task> tasks;
	
	private List<FusionProperty> connectorsProperties;
	private WidgetDataset connectorsDataset;
	private List<Connector> connectors;
	
	/**
	 * Stays null unless set through setDatatable or copied from a chart that has one.
	 */
	private Datatable datatable;

	/**
	 * Milestones have a dataset and an element list but, unlike processes, tasks and connectors,
	 * no property list of their own.
	 */
	private WidgetDataset milestonesDataset;
	private List<Milestone> milestones;
	
	private List<TrendLine> trendLines;
	private List<LegendItem> legendItems;

	/**
	 * All lists start empty rather than null, so the add methods and the getters can be used at
	 * once; the datasets and the datatable are left null.
	 */
	public StandardGanttChart()
	{
		useDate = true;
		useTime = false;
		categorySets = new ArrayList<CategorySet>();
		processesProperties = new ArrayList<FusionProperty>();
		processes = new ArrayList<GanttProcess>();
		tasksProperties = new ArrayList<FusionProperty>();
		tasks = new ArrayList<Task>();
		connectorsProperties = new ArrayList<FusionProperty>();
		connectors = new ArrayList<Connector>();
		milestones = new ArrayList<Milestone>();
		trendLines = new ArrayList<TrendLine>();
		legendItems = new ArrayList<LegendItem>();
	}

	/**
	 * The superclass is built from the same chart and factory first. Each list from the source
	 * chart must not be null, because its size is read to presize the copy; each element is then
	 * wrapped in its Standard class, which compiles it through the factory.
	 */
	public StandardGanttChart(GanttChart chart, JRBaseObjectFactory factory)
	{
		super(chart, factory);
		
		useDate = chart.useDate();
		useTime = chart.useTime();

		List<CategorySet> chartCategories = chart.getCategorySets();
		categorySets = new ArrayList<CategorySet>(chartCategories.size());
		for (CategorySet chartCategorySet : chartCategories)
		{
			StandardCategorySet categorySet = new StandardCategorySet(chartCategorySet, factory);
			categorySets.add(categorySet);
		}
		
		// Property lists are compiled through FusionUtils with the same factory, so their
		// expressions belong to the same compiled set as the rest of the chart.
		processesProperties = FusionUtils.getCompiledProperties(chart.getProcessesProperties(), factory);
		// A dataset is compiled only when the source has one; otherwise the field stays null and
		// the matching getter returns null.
		if (chart.getProcessesDataset() != null)
		{
			processesDataset = new CompiledWidgetDataset(chart.getProcessesDataset(), factory);
		}
		List<GanttProcess> chartProcesses = chart.getProcesses();
		processes = new ArrayList<GanttProcess>(chartProcesses.size());
		for (GanttProcess chartProcess : chartProcesses)
		{
			StandardProcess process = new StandardProcess(chartProcess, factory);
			processes.add(process);
		}
		
		tasksProperties = FusionUtils.getCompiledProperties(chart.getTasksProperties(), factory);
		if (chart.getTasksDataset() != null)
		{
			tasksDataset = new CompiledWidgetDataset(chart.getTasksDataset(), factory);
		}
		List<Task> chartTasks = chart.getTasks();
		tasks = new ArrayList<Task>(chartTasks.size());
		for (Task chartTask : chartTasks)
		{
			StandardTask task = new StandardTask(chartTask, factory);
			tasks.add(task);
		}

		connectorsProperties = FusionUtils.getCompiledProperties(chart.getConnectorsProperties(), factory);
		if (chart.getConnectorsDataset() != null)
		{
			connectorsDataset = new CompiledWidgetDataset(chart.getConnectorsDataset(), factory);
		}
		List<Connector> chartConnectors = chart.getConnectors();
		connectors = new ArrayList<Connector>(chartConnectors.size());
		for (Connector chartConnector : chartConnectors)
		{
			StandardConnector connector = new StandardConnector(chartConnector, factory);
			connectors.add(connector);
		}

		// The datatable is copied only when present, so a chart without one keeps null here.
		if (chart.getDatatable() != null)
		{
			datatable = new StandardDatatable(chart.getDatatable(), factory);
		}

		if (chart.getMilestonesDataset() != null)
		{
			milestonesDataset = new CompiledWidgetDataset(chart.getMilestonesDataset(), factory);
		}
		List<Milestone> chartMilestones = chart.getMilestones();
		milestones = new ArrayList<Milestone>(chartMilestones.size());
		for (Milestone chartMilestone : chartMilestones)
		{
			StandardMilestone compiledMilestone = new StandardMilestone(chartMilestone, factory);
			milestones.add(compiledMilestone);
		}
		
		// Trend lines use StandardTrendLine from the fusion package instead of a Gantt-specific
		// class.
		List<TrendLine> chartTrendLines = chart.getTrendLines();
		trendLines = new ArrayList<TrendLine>(chartTrendLines.size());
		for (TrendLine trendLine : chartTrendLines)
		{
			StandardTrendLine compiledTrendLine = new StandardTrendLine(trendLine, factory);
			trendLines.add(compiledTrendLine);
		}

		List<LegendItem> chartLegendItems = chart.getLegendItems();
		legendItems = new ArrayList<LegendItem>(chartLegendItems.size());
		for (LegendItem legendItem : chartLegendItems)
		{
			StandardLegendItem compiledItem = new StandardLegendItem(legendItem, factory);
			legendItems.add(compiledItem);
		}
	}

	@Override
	public WidgetDataset getProcessesDataset()
	{
		return processesDataset;
	}
	
	public void setProcessesDataset(WidgetDataset processesDataset)
	{
		Object old = this.processesDataset;
		this.processesDataset = processesDataset;
		// The previous value is read before the assignment so that the event carries both the old
		// and the new dataset; passing null clears the dataset and fires the same event.
		getEventSupport().firePropertyChange(PROPERTY_PROCESSES_DATASET, old, this.processesDataset);
	}

	@Override
	public WidgetDataset getTasksDataset()
	{
		return tasksDataset;
	}
	
	public void setTasksDataset(WidgetDataset tasksDataset)
	{
		Object old = this.tasksDataset;
		this.tasksDataset = tasksDataset;
		getEventSupport().firePropertyChange(PROPERTY_TASKS_DATASET, old, this.tasksDataset);
	}

	@Override
	public WidgetDataset getConnectorsDataset()
	{
		return connectorsDataset;
	}

	public void setConnectorsDataset(WidgetDataset dataset)
	{
		Object old = connectorsDataset;
		this.connectorsDataset = dataset;
		getEventSupport().firePropertyChange(PROPERTY_CONNECTORS_DATASET, old, this.connectorsDataset);
	}

	@Override
	public List<CategorySet> getCategorySets()
	{
		// The live list is returned, so changes made directly on it fire no events; addCategorySet
		// and removeCategorySet are the notifying paths.
		return categorySets;
	}
	
	public void addCategorySet(CategorySet categorySet)
	{
		categorySets.add(categorySet);
		// The index sent with the event is size minus one because add appends; a third category
		// set is reported at index 2.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CATEGORY_SETS, categorySet, categorySets.size() - 1);
	}

	public void removeCategorySet(CategorySet categorySet)
	{
		// Removal looks up the first element equal to the argument; if there is none, the list is
		// unchanged and no event is fired.
		int idx = categorySets.indexOf(categorySet);
		if (idx >= 0)
		{
			categorySets.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CATEGORY_SETS, categorySet, idx);
		}
	}

	@Override
	public List<FusionProperty> getProcessesProperties()
	{
		return processesProperties;
	}
	
	public void addProcessesProperty(FusionProperty property)
	{
		processesProperties.add(property);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROCESSES_PROPERTIES, property, processesProperties.size() - 1);
	}
	
	public void removeProcessesProperty(FusionProperty property)
	{
		int idx = processesProperties.indexOf(property);
		if (idx >= 0)
		{
			processesProperties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROCESSES_PROPERTIES, property, idx);
		}
	}

	@Override
	public List<GanttProcess> getProcesses()
	{
		// The live list is returned, so additions made through it skip the PROPERTY_PROCESSES
		// event that addProcess fires.
		return processes;
	}
	
	public void addProcess(GanttProcess process)
	{
		processes.add(process);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROCESSES, process, processes.size() - 1);
	}
	
	public void removeProcess(GanttProcess process)
	{
		int idx = processes.indexOf(process);
		if (idx >= 0)
		{
			processes.remove(idx);
			// The event reports the index the process held before removal, so listeners can drop
			// the matching entry at the same position.
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROCESSES, process, idx);
		}
	}

	@Override
	public List<FusionProperty> getConnectorsProperties()
	{
		return connectorsProperties;
	}

	public void addConnectorsProperty(FusionProperty property)
	{
		connectorsProperties.add(property);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CONNECTORS_PROPERTIES, property, connectorsProperties.size() - 1);
	}
	
	public void removeConnectorsProperty(FusionProperty property)
	{
		int idx = connectorsProperties.indexOf(property);
		if (idx >= 0)
		{
			connectorsProperties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CONNECTORS_PROPERTIES, property, idx);
		}
	}

	@Override
	public List<Connector> getConnectors()
	{
		return connectors;
	}
	
	public void addConnector(Connector connector)
	{
		connectors.add(connector);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CONNECTORS, connector, connectors.size() - 1);
	}
	
	public void removeConnector(Connector connector)
	{
		int idx = connectors.indexOf(connector);
		if (idx >= 0)
		{
			connectors.remove(idx);
			// The reported index is the connector's former position; for example, removing the
			// first of three connectors reports index 0 and leaves two.
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CONNECTORS, connector, idx);
		}
	}

	@Override
	public List<FusionProperty> getTasksProperties()
	{
		return tasksProperties;
	}
	
	public void addTasksProperty(FusionProperty property)
	{
		tasksProperties.add(property);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_TASKS_PROPERTIES, property, tasksProperties.size() - 1);
	}
	
	public void removeTasksProperty(FusionProperty property)
	{
		int idx = tasksProperties.indexOf(property);
		if (idx >= 0)
		{
			tasksProperties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_TASKS_PROPERTIES, property, idx);
		}
	}

	@Override
	public List<Task> getTasks()
	{
		// The live list is returned, so changes made directly on it fire no PROPERTY_TASKS events.
		return tasks;
	}

	public void addTask(Task taks)
	{
		tasks.add(taks);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_TASKS, taks, tasks.size() - 1);
	}

	public void removeTask(Task taks)
	{
		int idx = tasks.indexOf(taks);
		if (idx >= 0)
		{
			tasks.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_TASKS, taks, idx);
		}
	}
	
	@Override
	public Object clone()
	{
		// The superclass clone copies the inherited state and the boolean flags; every list,
		// dataset and the datatable are then replaced so the copy shares none of them with this
		// chart.
		StandardGanttChart clone = (StandardGanttChart)super.clone();
		
		clone.categorySets = JRCloneUtils.cloneList(categorySets);
		clone.processesProperties = JRCloneUtils.cloneList(processesProperties);
		// nullSafeClone keeps a missing dataset as null in the copy instead of failing on it.
		clone.processesDataset = JRCloneUtils.nullSafeClone(processesDataset);
		clone.processes = JRCloneUtils.cloneList(processes);
		
		clone.tasksProperties = JRCloneUtils.cloneList(tasksProperties);
		clone.tasksDataset = JRCloneUtils.nullSafeClone(tasksDataset);
		clone.tasks = JRCloneUtils.cloneList(tasks);
		
		clone.connectorsProperties = JRCloneUtils.cloneList(connectorsProperties);
		clone.connectorsDataset = JRCloneUtils.nullSafeClone(connectorsDataset);
		clone.connectors = JRCloneUtils.cloneList(connectors);
		
		clone.milestonesDataset = JRCloneUtils.nullSafeClone(milestonesDataset);
		clone.datatable = JRCloneUtils.nullSafeClone(datatable);
		// cloneList copies the list along with its elements, so editing a milestone in the copy
		// leaves the original's milestone unchanged.
		clone.milestones = JRCloneUtils.cloneList(milestones);
		clone.trendLines = JRCloneUtils.cloneList(trendLines);
		clone.legendItems = JRCloneUtils.cloneList(legendItems);
		return clone;
	}
	
	@Override
	public boolean useDate()
	{
		return useDate;
	}

	public void setUseDate(boolean useDate)
	{
		boolean old = this.useDate;
		this.useDate = useDate;
		// The old and new values go to the event as booleans, so listeners receive both flag
		// states for the useDate property.
		getEventSupport().firePropertyChange(PROPERTY_USE_DATE, old, this.useDate);
	}

	@Override
	public boolean useTime()
	{
		return useTime;
	}

	public void setUseTime(boolean useTime)
	{
		boolean old = this.useTime;
		this.useTime = useTime;
		getEventSupport().firePropertyChange(PROPERTY_USE_TIME, old, this.useTime);
	}

	@Override
	public List<LegendItem> getLegendItems()
	{
		return legendItems;
	}

	public void addLegendItem(LegendItem item)
	{
		legendItems.add(item);
		// As with the other lists, the event index is the new last position, size minus one.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_LEGEND_ITEMS, item, legendItems.size() - 1);
	}

	public void removeLegendItem(LegendItem item)
	{
		// Only the first equal legend item is removed; a duplicate added twice needs two calls,
		// and each fires its own event.
		int idx = legendItems.indexOf(item);
		if (idx >= 0)
		{
			legendItems.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_LEGEND_ITEMS, item, idx);
		}
	}

	@Override
	public List<TrendLine> getTrendLines()
	{
		return trendLines;
	}

	public void addTrendLine(TrendLine trendLine)
	{
		trendLines.add(trendLine);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_TREND_LINES, trendLine, trendLines.size() - 1);
	}

	public void removeTrendLine(TrendLine trendLine)
	{
		int idx = trendLines.indexOf(trendLine);
		if (idx >= 0)
		{
			trendLines.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_TREND_LINES, trendLine, idx);
		}
	}

	@Override
	public WidgetDataset getMilestonesDataset()
	{
		return milestonesDataset;
	}
	
	public void setMilestonesDataset(WidgetDataset milestonesDataset)
	{
		Object old = this.milestonesDataset;
		this.milestonesDataset = milestonesDataset;
		// Like the other dataset setters, this accepts null and fires the change with the previous
		// dataset as the old value.
		getEventSupport().firePropertyChange(PROPERTY_MILESTONES_DATASET, old, this.milestonesDataset);
	}

	@Override
	public List<Milestone> getMilestones()
	{
		return milestones;
	}
	
	public void addMilestone(Milestone milestone)
	{
		milestones.add(milestone);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_MILESTONES, milestone, milestones.size() - 1);
	}
	
	public void removeMilestone(Milestone milestone)
	{
		int idx = milestones.indexOf(milestone);
		if (idx >= 0)
		{
			milestones.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_MILESTONES, milestone, idx);
		}
	}

	@Override
	public Datatable getDatatable()
	{
		return datatable;
	}
	
	/**
	 * Passing null removes the datatable; the copy constructor and clone both tolerate a null
	 * datatable.
	 */
	public void setDatatable(Datatable datatable)
	{
		Object old = this.datatable;
		this.datatable = datatable;
		getEventSupport().firePropertyChange(PROPERTY_DATATABLE, old, this.datatable);
	}

}
