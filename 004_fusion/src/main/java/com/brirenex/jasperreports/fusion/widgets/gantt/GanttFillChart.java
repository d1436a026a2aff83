/*
 * Evaluates a Gantt chart widget's expressions while a report is filled and turns the results into
 * the data object handed to the XML generator. customEvaluateWidget fills shared lists: category
 * sets, processes, tasks, datatable rows, connectors, milestones, trend lines and legend items. It
 * either evaluates the chart definitions once in the fill context or, when a dataset is attached,
 * runs one of the four inner dataset classes, whose callbacks reset and append to those same lists
 * through the init and add methods. getDataXML must follow evaluation: it flushes the last dataset
 * record, distributes the per-process datatable rows into columns and builds GanttChartData.
 * Processes come either from the chart's process definitions or, when there are none, from the
 * process attached to each task.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.TrendLine;
import com.brirenex.jasperreports.fusion.widgets.AbstractWidgetFillComponent;
import com.brirenex.jasperreports.fusion.widgets.WidgetDataset;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillElementDataset;
import net.sf.jasperreports.engine.fill.JRFillExpressionEvaluator;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class GanttFillChart extends AbstractWidgetFillComponent
{
	/**
	 * Prefix for ids generated for tasks that have a milestone but whose id expression yields
	 * null; taskCounter supplies the suffix.
	 */
	private static final String AUTO_TASK_ID_PREFIX = "__task_auto";
	
	private final GanttChart chart;
	
	/**
	 * A dataset wrapper is null when the chart has no matching dataset or, for processes,
	 * connectors and milestones, no definitions to evaluate; null selects direct evaluation in
	 * customEvaluateWidget.
	 */
	private final ProcessesDataset processesDataset;
	private final TasksDataset tasksDataset;
	private final ConnectorsDataset connectorsDataset;
	private final MilestonesDataset milestonesDataset;
	
	/**
	 * Results of the latest evaluation, read by getDataXML and getWidgetHyperlinks; each is
	 * replaced on direct evaluation or, with a dataset, reset by an init method and then appended
	 * to once per record.
	 */
	private List<CategorySetData> categorySets;
	private Map<String, Object> processesProperties;
	private List<ProcessData> processes;
	/**
	 * One array per process row, holding that row's datatable cells in column order;
	 * fillDatatableItems later distributes them into the columns.
	 */
	private List<DatatableColumnDataItem[]> datatableItemSets;
	private Map<String, Object> tasksProperties;
	private List<TaskData> tasks;
	/**
	 * Suffix for generated task ids; the shown code only increments it, so the first such task
	 * gets suffix 0, the next 1, and so on across all evaluations of this instance.
	 */
	private int taskCounter = 0;
	/**
	 * Column headers and properties from evaluateDatatable; each column's item list starts empty
	 * and is filled by fillDatatableItems.
	 */
	private DatatableData datatable;
	private Map<String, Object> connectorsProperties;
	private List<ConnectorData> connectors;
	private List<MilestoneData> milestones;
	private List<DateTrendLineData> trendLines;
	private List<LegendItemData> legendItems;
	
	public GanttFillChart(
		GanttChart chart,
		JRFillObjectFactory factory
		)
	{
		super(chart, factory);
		
		this.chart = chart;
		
		// A processes dataset is only created when the chart also defines processes to evaluate
		// per record; otherwise processes come from tasks or from direct evaluation.
		if (chart.getProcessesDataset() == null || chart.getProcesses().isEmpty())
		{
			this.processesDataset = null;
		}
		else
		{
			this.processesDataset = new ProcessesDataset(chart.getProcessesDataset(), factory);
			factory.registerElementDataset(this.processesDataset);
		}

		// Tasks need only a dataset, because with no chart processes the tasks dataset also
		// produces the processes and datatable rows.
		if (chart.getTasksDataset() == null)
		{
			this.tasksDataset = null;
		}
		else
		{
			this.tasksDataset = new TasksDataset(chart.getTasksDataset(), factory);
			factory.registerElementDataset(this.tasksDataset);
		}

		if (chart.getConnectorsDataset() == null || chart.getConnectors().isEmpty())
		{
			this.connectorsDataset = null;
		}
		else
		{
			this.connectorsDataset = new ConnectorsDataset(chart.getConnectorsDataset(), factory);
			factory.registerElementDataset(this.connectorsDataset);
		}

		if (chart.getMilestonesDataset() == null || chart.getMilestones().isEmpty())
		{
			this.milestonesDataset = null;
		}
		else
		{
			this.milestonesDataset = new MilestonesDataset(chart.getMilestonesDataset(), factory);
			factory.registerElementDataset(this.milestonesDataset);
		}
	}

	/**
	 * True when the chart lists its own processes; tasks then carry a process id expression that
	 * refers to them.
	 */
	protected boolean hasChartProcesses()
	{
		return !chart.getProcesses().isEmpty();
	}

	/**
	 * Complement of hasChartProcesses: with no chart processes, each task's own process definition
	 * yields one process per task.
	 */
	protected boolean hasTaskProcesses()
	{
		return chart.getProcesses().isEmpty();
	}

	protected int getProcessesCount()
	{
		// Number of datatable rows: one per chart process, or one per task when processes come
		// from tasks; e.g. no chart processes and 5 tasks gives 5.
		return hasChartProcesses() ? chart.getProcesses().size() : chart.getTasks().size();
	}

	protected boolean hasChartMilestones()
	{
		return !chart.getMilestones().isEmpty();
	}

	/**
	 * All datatable handling (columns, row evaluation, transposition, hyperlink collection) is
	 * skipped when this is false.
	 */
	protected boolean hasDatatable()
	{
		return chart.getDatatable() != null;
	}
	
	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		// Category sets, the datatable skeleton, trend lines and legend items are rebuilt on every
		// evaluation; evaluateDatatable only creates the columns, whose cells arrive later from
		// the process rows.
		evaluateCategorySets(evaluation);
		if (hasDatatable())
		{
			evaluateDatatable(evaluation);
		}
		evaluateTrendLines(evaluation);
		evaluateLegendItems(evaluation);

		// Group properties are always evaluated in the fill context, even when the items
		// themselves come from a dataset.
		processesProperties = FusionUtils.evaluateProperties(chart.getProcessesProperties(), fillContext, evaluation);
		
		if (hasChartProcesses())
		{
			// Direct evaluation replaces processes and datatable rows outright; a dataset run
			// instead resets them through initDatasetProcesses and appends one batch per record.
			if (processesDataset == null)
			{
				processes = evaluateProcesses(fillContext, evaluation);
				if (hasDatatable())
				{
					datatableItemSets = evaluateDatatableItems(fillContext, evaluation);
				}
			}
			else
			{
				processesDataset.evaluateDatasetRun(evaluation);
			}
		}

		tasksProperties = FusionUtils.evaluateProperties(chart.getTasksProperties(), fillContext, evaluation);
		
		// Tasks must be evaluated before task milestones, because evaluateTaskMilestones pairs
		// each chart task with the task data at the same index to default a milestone's task id.
		if (tasksDataset == null)
		{
			tasks = evaluateTasks(fillContext, evaluation);
			if (hasTaskProcesses())
			{
				processes = evaluateTaskProcesses(fillContext, evaluation);
				if (hasDatatable())
				{
					datatableItemSets = evaluateDatatableItems(fillContext, evaluation);
				}
			}
			
			// Milestones attached to tasks are used only when the chart has no standalone
			// milestones; otherwise the final branch fills milestones.
			if (!hasChartMilestones())
			{
				milestones = evaluateTaskMilestones(fillContext, evaluation, tasks);
			}
		}
		else
		{
			tasksDataset.evaluateDatasetRun(evaluation);
		}
		
		// With no chart connectors, connectors and connectorsProperties are left as they were.
		if (!chart.getConnectors().isEmpty())
		{
			connectorsProperties = FusionUtils.evaluateProperties(chart.getConnectorsProperties(), fillContext, evaluation);
			
			if (connectorsDataset == null)
			{
				connectors = evaluateConnectors(fillContext, evaluation);
			}
			else
			{
				connectorsDataset.evaluateDatasetRun(evaluation);
			}
		}
		
		if (hasChartMilestones())
		{
			if (milestonesDataset == null)
			{
				milestones = evaluateMilestones(fillContext, evaluation);
			}
			else
			{
				milestonesDataset.evaluateDatasetRun(evaluation);
			}
		}
	}
	
	@Override
	protected boolean toPrint()
	{
		return true;
	}
	

	/**
	 * finish() runs one last increment on each dataset in use so the final evaluated
	 * record is appended before the lists are read. It must come before fillDatatableItems, which
	 * reads datatableItemSets.
	 */
	@Override
	protected String getDataXML()
	{
		if (hasChartProcesses() && processesDataset != null)
		{
			processesDataset.finish();
		}
		if (tasksDataset != null)
		{
			tasksDataset.finish();
		}
		if (connectorsDataset != null)
		{
			connectorsDataset.finish();
		}
		if (milestonesDataset != null)
		{
			milestonesDataset.finish();
		}
		
		if (hasDatatable())
		{
			fillDatatableItems();
		}
		
		// useDate and useTime are passed as configured on the chart, next to the evaluated lists;
		// producing the XML text is left to the generator.
		GanttChartData data = new GanttChartData(
			widgetProperties,
			hyperlink,
			chart.useDate(),
			chart.useTime(),
			categorySets,
			processesProperties,
			processes,
			tasksProperties,
			tasks,
			datatable,
			connectorsProperties,
			connectors,
			milestones,
			trendLines,
			legendItems
			);
		return getXmlGenerator().generateXml(data);
	}
	
	protected void fillDatatableItems()
	{
		// Turns row arrays into columns: previousIndex gives the position of the column just
		// returned, and entry columnIdx of every row goes to that column. E.g. rows [a0,a1] and
		// [b0,b1] give column 0 the items a0,b0 and column 1 the items a1,b1.
		ListIterator<DatatableColumnData> it = datatable.getColumns().listIterator();
		while (it.hasNext())
		{
			DatatableColumnData column = it.next();
			
			int columnIdx = it.previousIndex();
			List<DatatableColumnDataItem> columnItems = column.getItems();
			for (DatatableColumnDataItem[] items : datatableItemSets)
			{
				columnItems.add(items[columnIdx]);
			}
		}
	}

	/**
	 * Collects the non-null hyperlinks of categories, processes, datatable headers and cells,
	 * tasks and milestones, in that order.
	 */
	@Override
	protected List<JRPrintHyperlink> getWidgetHyperlinks()
	{
		List<JRPrintHyperlink> links = new ArrayList<JRPrintHyperlink>();
		
		for (CategorySetData categorySet : categorySets)
		{
			for (CategoryData category : categorySet.getCategories())
			{
				if (category.getHyperlink() != null)
				{
					links.add(category.getHyperlink());
				}
			}
		}
		
		for (ProcessData process : processes)
		{
			if (process.getHyperlink() != null)
			{
				links.add(process.getHyperlink());
			}
		}
		
		if (hasDatatable())
		{
			for (DatatableColumnData column : datatable.getColumns())
			{
				if (column.getHeaderHyperlink() != null)
				{
					links.add(column.getHeaderHyperlink());
				}
			}
			// Cells are visited row by row, so their links follow process order and, within a
			// process, column order.
			for (DatatableColumnDataItem[] items : datatableItemSets)
			{
				for (int i = 0; i < items.length; ++i)
				{
					DatatableColumnDataItem item = items[i];
					if (item.getHyperlink() != null)
					{
						links.add(item.getHyperlink());
					}
				}
			}
		}
		
		for (TaskData task : tasks)
		{
			if (task.getHyperlink() != null)
			{
				links.add(task.getHyperlink());
			}
		}
		
		if (milestones != null)
		{
			for (MilestoneData milestone : milestones)
			{
				if (milestone.getHyperlink() != null)
				{
					links.add(milestone.getHyperlink());
				}
			}
		}
		
		return links;
	}

	
	protected void evaluateCategorySets(byte evaluation) throws JRException
	{
		List<CategorySet> chartCategorySets = chart.getCategorySets();
		// A new list on each evaluation, sized to the chart's set count; sets are never skipped,
		// though categories inside a set may be.
		this.categorySets = new ArrayList<CategorySetData>(chartCategorySets.size());
		for (CategorySet chartCategorySet : chartCategorySets)
		{
			CategorySetData evaluatedCategorySet = evaluateCategorySet(chartCategorySet, evaluation);
			this.categorySets.add(evaluatedCategorySet);
		}
	}

	protected CategorySetData evaluateCategorySet(CategorySet chartCategorySet, byte evaluation) throws JRException
	{
		List<CategoryData> categories;
		// Without a bulk expression, each category is evaluated on its own and dropped when
		// evaluateCategory returns null.
		if (chartCategorySet.getBulkCategoriesExpression() == null)
		{
			List<Category> chartCategories = chartCategorySet.getCategories();
			categories = new ArrayList<CategoryData>(chartCategories.size());
			for (Category chartCategory : chartCategories)
			{
				CategoryData category = evaluateCategory(chartCategory, evaluation);
				if (category != null)
				{
					categories.add(category);
				}
			}
		}
		else
		{
			// The bulk expression must yield ready-made CategoryData objects, as a Collection or
			// an array; a null result and any other type both raise a runtime exception.
			Object bulkCategories = fillContext.evaluate(chartCategorySet.getBulkCategoriesExpression(), evaluation);
			if (bulkCategories == null)
			{
				throw new JRRuntimeException("Gantt chart bulk categories expression returned null");
			}
			if (bulkCategories instanceof Collection)
			{
				// The Collection cast is unchecked, so element types are not verified at this
				// point.
				categories = new ArrayList<CategoryData>((Collection<CategoryData>)bulkCategories);
			}
			else if (bulkCategories.getClass().isArray())
			{
				int count = Array.getLength(bulkCategories);
				categories = new ArrayList<CategoryData>(count);
				for (int idx = 0; idx < count; ++idx)
				{
					// Each array element is cast as it is copied, so an element of another type
					// fails here with a ClassCastException.
					categories.add((CategoryData)Array.get(bulkCategories, idx));
				}
			}
			else
			{
				throw new JRRuntimeException("Unknown Gantt chart bulk categories type " + bulkCategories.getClass().getName() + ", expecting a java.util.Collection or an array.");
			}
		}
		
		Map<String, Object> properties = FusionUtils.evaluateProperties(chartCategorySet.getProperties(), fillContext, evaluation);
		CategorySetData categorySetData = new CategorySetData(categories, properties);
		return categorySetData;
	}

	protected CategoryData evaluateCategory(Category chartCategory, byte evaluation) throws JRException
	{
		CategoryData category = null;

		// The start date decides whether the category exists: when it is null, nothing else is
		// evaluated and null is returned for the caller to skip; end and label may still be null.
		Date start = (Date)fillContext.evaluate(chartCategory.getStartExpression(), evaluation);
		if (start != null)
		{ 
			Date end = (Date)fillContext.evaluate(chartCategory.getEndExpression(), evaluation);
			String label = (String)fillContext.evaluate(chartCategory.getLabelExpression(), evaluation);
			JRPrintHyperlink hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(
				chartCategory.getHyperlink(),
				fillContext, 
				evaluation
				);
			Map<String, Object> properties = FusionUtils.evaluateProperties(chartCategory.getProperties(), fillContext, evaluation);
			
			category = 
				new CategoryData(
					start, 
					end, 
					label, 
					hyperlink, 
					properties
					);
		}

		return category;
	}
	
	protected void evaluateDatatable(byte evaluation) throws JRException
	{
		Datatable chartDatatable = chart.getDatatable();
		// Only the column headers and properties are built here; each column's item list stays
		// empty until fillDatatableItems runs in getDataXML.
		Map<String, Object> datatableProperties = FusionUtils.evaluateProperties(chartDatatable.getProperties(), fillContext, evaluation);
		List<DatatableColumn> chartColumns = chartDatatable.getColumns();
		List<DatatableColumnData> columns = new ArrayList<DatatableColumnData>(chartColumns.size());
		datatable = new DatatableData(datatableProperties, columns);
		
		for (DatatableColumn chartColumn : chartColumns)
		{
			Map<String, Object> columnProperties = FusionUtils.evaluateProperties(chartColumn.getColumnProperties(), fillContext, evaluation);
			String headerText = (String)fillContext.evaluate(chartColumn.getHeaderTextExpression(), evaluation);
			JRPrintHyperlink headerHyperlink = JRFillHyperlinkHelper.evaluateHyperlink(
				chartColumn.getHeaderHyperlink(),
				fillContext, 
				evaluation
				);
			List<DatatableColumnDataItem> items = new ArrayList<DatatableColumnDataItem>();
			DatatableColumnData column = 
				new DatatableColumnData(
					columnProperties,
					headerText,
					headerHyperlink,
					items
					);
			columns.add(column);
		}
	}
	
	protected void evaluateLegendItems(byte evaluation) throws JRException
	{
		List<LegendItem> chartLegendItems = chart.getLegendItems();
		this.legendItems = new ArrayList<LegendItemData>(chartLegendItems.size());
		for (LegendItem chartLegendItem : chartLegendItems)
		{
			// Legend items whose label evaluates to null are omitted; the color is taken from the
			// definition without evaluation.
			String label = (String)fillContext.evaluate(chartLegendItem.getLabelExpression(), evaluation);
			if (label != null)
			{
				LegendItemData itemData = new LegendItemData(label, chartLegendItem.getColor());
				this.legendItems.add(itemData);
			}
		}
	}

	protected void evaluateTrendLines(byte evaluation) throws JRException
	{
		List<TrendLine> chartTrendLines = chart.getTrendLines();
		this.trendLines = new ArrayList<DateTrendLineData>(chartTrendLines.size());
		for (TrendLine chartTrendLine : chartTrendLines)
		{
			DateTrendLineData trendLine = evaluateTrendLine(chartTrendLine, evaluation);
			if (trendLine != null)
			{
				this.trendLines.add(trendLine);
			}
		}
	}

	protected DateTrendLineData evaluateTrendLine(TrendLine chartTrendLine, byte evaluation) throws JRException
	{
		DateTrendLineData trendLine = null;
		
		// As with categories, a null start date drops the trend line and leaves end and label
		// unevaluated.
		Date start = (Date)fillContext.evaluate(chartTrendLine.getStartValueExpression(), evaluation);
		if (start != null)
		{
			Date end = (Date)fillContext.evaluate(chartTrendLine.getEndValueExpression(), evaluation);
			String label = (String)fillContext.evaluate(chartTrendLine.getLabelExpression(), evaluation);
			trendLine = 
				new DateTrendLineData(
					start, 
					end, 
					label, 
					chartTrendLine.isTrendZone(), 
					chartTrendLine.getColor()
					);
		}
		
		return trendLine;
	}
	
	protected void initDatasetProcesses()
	{
		// Called at the start of a dataset run so records append to fresh lists; datatableItemSets
		// is only created when a datatable exists.
		processes = new ArrayList<ProcessData>();
		if (hasDatatable())
		{
			datatableItemSets = new ArrayList<DatatableColumnDataItem[]>();
		}
	}
	
	protected void addDatasetProcesses(
		List<ProcessData> evaluatedProcesses, 
		List<DatatableColumnDataItem[]> evaluatedDatatableItemSets
		)
	{
		processes.addAll(evaluatedProcesses);
		// evaluatedDatatableItemSets is null when the chart has no datatable, so nothing is
		// appended then.
		if (evaluatedDatatableItemSets != null)
		{
			datatableItemSets.addAll(evaluatedDatatableItemSets);
		}
	}

	protected void initDatasetTasks()
	{
		// Reset at the start of a tasks dataset run; addDatasetTasks then appends each record's
		// batch.
		tasks = new ArrayList<TaskData>();
	}

	protected void addDatasetTasks(List<TaskData> evaluatedTasks)
	{
		tasks.addAll(evaluatedTasks);
	}

	protected void initDatasetConnectors()
	{
		connectors = new ArrayList<ConnectorData>();
	}

	protected void addDatasetConnectors(List<ConnectorData> evaluatedConnectors)
	{
		connectors.addAll(evaluatedConnectors);
	}

	protected void initDatasetMilestones()
	{
		milestones = new ArrayList<MilestoneData>();
	}

	protected void addDatasetMilestones(List<MilestoneData> evaluatedMilestones)
	{
		milestones.addAll(evaluatedMilestones);
	}

	protected List<ProcessData> evaluateProcesses(JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException 
	{
		List<GanttProcess> chartProcesses = chart.getProcesses();
		List<ProcessData> evaluatedProcesses = new ArrayList<ProcessData>(chartProcesses.size());
		
		// Every chart process yields one entry, in definition order, even when its expressions
		// evaluate to null; evaluateDatatableItems relies on this one-to-one count.
		for (GanttProcess process : chartProcesses)
		{
			ProcessData evaluatedProcess = evaluateProcess(process, evaluator, evaluationType);
			evaluatedProcesses.add(evaluatedProcess);
		}
		
		return evaluatedProcesses;
	}

	protected ProcessData evaluateProcess(GanttProcess process, JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException
	{
		// The evaluator is the fill context for direct evaluation or a dataset's calculator, so
		// the same code serves both paths.
		String id = (String)evaluator.evaluate(process.getIdExpression(), evaluationType);
		String label = (String)evaluator.evaluate(process.getLabelExpression(), evaluationType);
		JRPrintHyperlink hyperlink =
			JRFillHyperlinkHelper.evaluateHyperlink(
				process.getHyperlink(),
				evaluator,
				evaluationType
				);
		Map<String, Object> properties = FusionUtils.evaluateProperties(process.getProperties(), evaluator, evaluationType);
		
		return 
			new ProcessData(
				id,
				label,
				hyperlink,
				properties
				);
	}
	
	protected List<ProcessData> evaluateTaskProcesses(JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException 
	{
		List<Task> chartTasks = chart.getTasks();
		List<ProcessData> evaluatedProcesses = new ArrayList<ProcessData>(chartTasks.size());
		
		// One process per task, taken from the process definition attached to the task, so
		// processes stay index-aligned with tasks.
		for (Task task : chartTasks)
		{
			ProcessData evaluatedProcess = evaluateProcess(task.getProcess(), evaluator, evaluationType);
			evaluatedProcesses.add(evaluatedProcess);
		}
		
		return evaluatedProcesses;
	}
	
	protected List<DatatableColumnDataItem[]> evaluateDatatableItems(JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException 
	{
		List<DatatableColumn> chartColumns = chart.getDatatable().getColumns();
		int columnsCount = chartColumns.size();
		
		// Builds one row array per process with cell idx of every column; e.g. 3 processes and 2
		// columns give 3 arrays of length 2. Every column must define at least count items, or
		// get(idx) throws IndexOutOfBoundsException.
		int count = getProcessesCount();
		List<DatatableColumnDataItem[]> items = new ArrayList<DatatableColumnDataItem[]>(count);
		
		for (int idx = 0; idx < count; ++idx)
		{
			DatatableColumnDataItem[] columns = new DatatableColumnDataItem[columnsCount];
			items.add(columns);
			
			ListIterator<DatatableColumn> it = chartColumns.listIterator();
			while (it.hasNext())
			{
				DatatableColumn column = it.next();
				DatatableColumnItem columnItem = column.getItems().get(idx);
				DatatableColumnDataItem dataItem = evaluate(columnItem, evaluator, evaluationType);
				// previousIndex is the position of the column just returned by next, so cells land
				// in column order.
				columns[it.previousIndex()] = dataItem;
			}
		}
		
		return items;
	}
	
	protected DatatableColumnDataItem evaluate(
		DatatableColumnItem columnItem, 
		JRFillExpressionEvaluator evaluator, 
		byte evaluationType
		) throws JRException
	{
		String text = (String)evaluator.evaluate(columnItem.getTextExpression(), evaluationType);
		JRPrintHyperlink hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(
			columnItem.getHyperlink(), 
			evaluator, 
			evaluationType
			);
		Map<String, Object> properties = 
			FusionUtils.evaluateProperties(columnItem.getProperties(), evaluator, evaluationType);
		
		return new DatatableColumnDataItem(text, hyperlink, properties);
	}
	
	protected List<TaskData> evaluateTasks(JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException 
	{
		List<Task> chartTasks = chart.getTasks();
		List<TaskData> evaluatedTasks = new ArrayList<TaskData>(chartTasks.size());
		
		// No task is skipped, so the result stays index-aligned with chart.getTasks(), which
		// evaluateTaskMilestones depends on.
		for (Task task : chartTasks)
		{
			TaskData evaluatedTask = evaluateTask(task, evaluator, evaluationType);
			evaluatedTasks.add(evaluatedTask);
		}
		
		return evaluatedTasks;
	}
	
	protected TaskData evaluateTask(Task task, JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException
	{
		String id = (String)evaluator.evaluate(task.getIdExpression(), evaluationType);
		// A task with an attached milestone needs an id its milestone can default to, so a null id
		// becomes the prefix plus the counter, e.g. __task_auto0 then __task_auto1; tasks without
		// a milestone keep a null id.
		if (id == null && task.getMilestone() != null)
		{
			id = AUTO_TASK_ID_PREFIX + taskCounter;
			++taskCounter;
		}
		
		String processId = null;
		// The process id is only evaluated when the chart defines processes; with task-owned
		// processes it stays null.
		if (hasChartProcesses())
		{
			processId = (String)evaluator.evaluate(task.getProcessIdExpression(), evaluationType);
		}
		Date start = (Date)evaluator.evaluate(task.getStartExpression(), evaluationType);
		Date end = (Date)evaluator.evaluate(task.getEndExpression(), evaluationType);
		String label = (String)evaluator.evaluate(task.getLabelExpression(), evaluationType);
		Number percentComplete = (Number)evaluator.evaluate(task.getPercentCompleteExpression(), evaluationType);
		Boolean isGroupVal = (Boolean)evaluator.evaluate(task.getIsGroupExpression(), evaluationType);
		// A null isGroup result counts as false.
		boolean isGroup = isGroupVal != null && isGroupVal.booleanValue();
		Map<String, Object> properties = FusionUtils.evaluateProperties(task.getProperties(), evaluator, evaluationType);
		JRPrintHyperlink hyperlink =
			JRFillHyperlinkHelper.evaluateHyperlink(
				task.getHyperlink(),
				evaluator,
				evaluationType
				);
		
		TaskData taskData = 
			new TaskData(
				id,
				processId,
				start,
				end,
				label,
				percentComplete,
				isGroup,
				hyperlink,
				properties
				);
		
		return taskData;
	}
	
	protected List<ConnectorData> evaluateConnectors(JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException 
	{
		List<Connector> chartConnectors = chart.getConnectors();
		List<ConnectorData> evaluatedConnectors = new ArrayList<ConnectorData>(chartConnectors.size());
		
		for (Connector connector : chartConnectors)
		{
			ConnectorData evaluatedConnector = evaluateConnector(connector, evaluator, evaluationType);
			if (evaluatedConnector != null)
			{
				evaluatedConnectors.add(evaluatedConnector);
			}
		}
		
		return evaluatedConnectors;
	}
	
	protected ConnectorData evaluateConnector(Connector connector, JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException
	{
		ConnectorData connectorData = null;
		
		String fromId = (String)evaluator.evaluate(connector.getFromTaskIdExpression(), evaluationType);
		String toId = (String)evaluator.evaluate(connector.getToTaskIdExpression(), evaluationType);
		// A connector is dropped when either end id is null; the connect flags are only evaluated
		// for kept connectors, and a null flag counts as false.
		if (fromId != null && toId != null)
		{
			Boolean fromTaskConnectStart = (Boolean)evaluator.evaluate(connector.getFromTaskConnectStartExpression(), evaluationType);
			Boolean toTaskConnectEnd = (Boolean)evaluator.evaluate(connector.getToTaskConnectEndExpression(), evaluationType);
			Map<String, Object> properties = FusionUtils.evaluateProperties(connector.getProperties(), evaluator, evaluationType);
			connectorData = 
				new ConnectorData(
					fromId,
					toId,
					fromTaskConnectStart != null && fromTaskConnectStart,
					toTaskConnectEnd != null && toTaskConnectEnd,
					properties
					);
		}
		
		return connectorData;
	}
	
	protected List<MilestoneData> evaluateMilestones(JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException 
	{
		List<Milestone> chartMilestones = chart.getMilestones();
		List<MilestoneData> evaluatedMilestones = new ArrayList<MilestoneData>(chartMilestones.size());
		
		for (Milestone milestone : chartMilestones)
		{
			// Standalone milestones get no default task id, so their task id stays null when the
			// expression yields null.
			MilestoneData evaluatedMilestone = evaluateMilestone(milestone, evaluator, evaluationType, null);
			if (evaluatedMilestone != null)
			{
				evaluatedMilestones.add(evaluatedMilestone);
			}
		}
		
		return evaluatedMilestones;
	}
	
	protected List<MilestoneData> evaluateTaskMilestones(JRFillExpressionEvaluator evaluator, byte evaluationType, List<TaskData> evaluatedTasks) throws JRException 
	{
		List<Task> chartTasks = chart.getTasks();
		List<MilestoneData> evaluatedMilestones = new ArrayList<MilestoneData>(chartTasks.size());
		
		ListIterator<Task> it = chartTasks.listIterator();
		while (it.hasNext())
		{
			Task task = it.next();
			if (task.getMilestone() != null)
			{
				// previousIndex is the index of the task just read, used to fetch the evaluated
				// task at the same position; that task's id, possibly generated in evaluateTask,
				// becomes the default for its milestone.
				int taskIndex = it.previousIndex();
				TaskData evaluatedTask = evaluatedTasks.get(taskIndex);
				MilestoneData evaluatedMilestone = evaluateMilestone(task.getMilestone(), evaluator, evaluationType, evaluatedTask.getId());
				if (evaluatedMilestone != null)
				{
					evaluatedMilestones.add(evaluatedMilestone);
				}
			}
		}
		
		return evaluatedMilestones;
	}
	
	protected MilestoneData evaluateMilestone(Milestone milestone, JRFillExpressionEvaluator evaluator, byte evaluationType, String defaultTaskId) throws JRException
	{
		MilestoneData milestoneData = null;
		
		// A null date drops the milestone and leaves its other expressions unevaluated.
		Date date = (Date)evaluator.evaluate(milestone.getDateExpression(), evaluationType);
		if (date != null)
		{
			String taskId = (String)evaluator.evaluate(milestone.getTaskIdExpression(), evaluationType);
			if (taskId == null)
			{
				taskId = defaultTaskId;
			}
			JRPrintHyperlink hyperlink =
				JRFillHyperlinkHelper.evaluateHyperlink(
					milestone.getHyperlink(),
					evaluator,
					evaluationType
					);
			Map<String, Object> properties = FusionUtils.evaluateProperties(milestone.getProperties(), evaluator, evaluationType);
			milestoneData = 
				new MilestoneData(
					date,
					taskId,
					hyperlink,
					properties
					);
		}
		return milestoneData;
	}

	
	/**
	 * Evaluates the chart's process definitions once per dataset record: each evaluation keeps the
	 * latest batch in its own fields, and each increment appends that batch to the outer processes
	 * and datatable rows.
	 */
	protected class ProcessesDataset extends JRFillElementDataset
	{
		private List<ProcessData> evaluatedProcesses;
		private List<DatatableColumnDataItem[]> evaluatedDatatableItemSets;

		public ProcessesDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}

		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			// customEvaluate may only throw JRExpressionEvalException, so a checked JRException
			// from the evaluate methods is wrapped in JRRuntimeException.
			try
			{
				// The calculator serves as the expression evaluator, with default evaluation
				// timing for each record.
				evaluatedProcesses = GanttFillChart.this.evaluateProcesses(calculator, JRExpression.EVALUATION_DEFAULT);
				if (GanttFillChart.this.hasDatatable())
				{
					evaluatedDatatableItemSets = GanttFillChart.this.evaluateDatatableItems(calculator, JRExpression.EVALUATION_DEFAULT);
				}
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}

		@Override
		protected void customIncrement()
		{
			GanttFillChart.this.addDatasetProcesses(evaluatedProcesses, evaluatedDatatableItemSets);
		}

		@Override
		protected void customInitialize()
		{
			// Resets the outer lists and clears pending results so a new run starts empty and an
			// increment before any evaluation has nothing stale to add.
			GanttFillChart.this.initDatasetProcesses();
			evaluatedProcesses = null;
			evaluatedDatatableItemSets = null;
		}


		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		public void finish()
		{
			// Public so getDataXML can trigger the final increment; it calls the base class
			// increment, which runs customIncrement.
			super.increment();
		}
	}
	
	/**
	 * Per record, evaluates all chart tasks and, depending on whether the chart defines processes
	 * and milestones, also task-owned processes, datatable rows and task milestones; init and
	 * increment test the same conditions, so lists that customEvaluate does not produce are
	 * neither reset nor appended to.
	 */
	protected class TasksDataset extends JRFillElementDataset
	{
		private List<TaskData> evaluatedTasks;
		private List<ProcessData> evaluatedProcesses;
		private List<DatatableColumnDataItem[]> evaluatedDatatableItemSets;
		private List<MilestoneData> evaluatedMilestones;

		public TasksDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}

		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			try
			{
				evaluatedTasks = GanttFillChart.this.evaluateTasks(calculator, JRExpression.EVALUATION_DEFAULT);
				if (GanttFillChart.this.hasTaskProcesses())
				{
					evaluatedProcesses = GanttFillChart.this.evaluateTaskProcesses(calculator, JRExpression.EVALUATION_DEFAULT);
					if (GanttFillChart.this.hasDatatable())
					{
						evaluatedDatatableItemSets = GanttFillChart.this.evaluateDatatableItems(calculator, JRExpression.EVALUATION_DEFAULT);
					}
				}
				if (!GanttFillChart.this.hasChartMilestones())
				{
					// Passes this record's own task batch, not the outer list, so milestone
					// defaults come from the matching tasks of the same record.
					evaluatedMilestones = GanttFillChart.this.evaluateTaskMilestones(calculator, JRExpression.EVALUATION_DEFAULT, evaluatedTasks);
				}
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}

		@Override
		protected void customIncrement()
		{
			GanttFillChart.this.addDatasetTasks(evaluatedTasks);
			if (GanttFillChart.this.hasTaskProcesses())
			{
				GanttFillChart.this.addDatasetProcesses(evaluatedProcesses, evaluatedDatatableItemSets);
			}
			if (!GanttFillChart.this.hasChartMilestones())
			{
				GanttFillChart.this.addDatasetMilestones(evaluatedMilestones);
			}
		}

		@Override
		protected void customInitialize()
		{
			GanttFillChart.this.initDatasetTasks();
			if (GanttFillChart.this.hasTaskProcesses())
			{
				GanttFillChart.this.initDatasetProcesses();
			}
			if (!GanttFillChart.this.hasChartMilestones())
			{
				GanttFillChart.this.initDatasetMilestones();
			}
			evaluatedTasks = null;
			evaluatedProcesses = null;
			evaluatedDatatableItemSets = null;
			evaluatedMilestones = null;
		}


		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		public void finish()
		{
			super.increment();
		}
	}
	
	/**
	 * Per record, evaluates all connector definitions and, on increment, appends the non-null
	 * results to the outer connectors list.
	 */
	protected class ConnectorsDataset extends JRFillElementDataset
	{
		private List<ConnectorData> evaluatedConnectors;

		public ConnectorsDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}

		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			try
			{
				evaluatedConnectors = GanttFillChart.this.evaluateConnectors(calculator, JRExpression.EVALUATION_DEFAULT);
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}

		@Override
		protected void customIncrement()
		{
			GanttFillChart.this.addDatasetConnectors(evaluatedConnectors);
		}

		@Override
		protected void customInitialize()
		{
			GanttFillChart.this.initDatasetConnectors();
			evaluatedConnectors = null;
		}


		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		public void finish()
		{
			super.increment();
		}
	}
	
	/**
	 * Per record, evaluates the standalone milestone definitions and, on increment, appends the
	 * results to the outer milestones list.
	 */
	protected class MilestonesDataset extends JRFillElementDataset
	{
		private List<MilestoneData> evaluatedMilestones;

		public MilestonesDataset(WidgetDataset dataset, JRFillObjectFactory factory)
		{
			super(dataset, factory);
		}

		@Override
		protected void customEvaluate(JRCalculator calculator) throws JRExpressionEvalException
		{
			try
			{
				evaluatedMilestones = GanttFillChart.this.evaluateMilestones(calculator, JRExpression.EVALUATION_DEFAULT);
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}

		@Override
		protected void customIncrement()
		{
			GanttFillChart.this.addDatasetMilestones(evaluatedMilestones);
		}

		@Override
		protected void customInitialize()
		{
			GanttFillChart.this.initDatasetMilestones();
			evaluatedMilestones = null;
		}

		@Override
		public void collectExpressions(JRExpressionCollector collector)
		{
			throw new UnsupportedOperationException();
		}

		public void finish()
		{
			super.increment();
		}
	}
}
