/*
 * Prepares a Gantt chart component for report compilation in three steps that the JasperReports
 * compiler drives. collectExpressions registers every expression of the chart and its parts so
 * they can be compiled. verify records broken design rules through the JRVerifier.
 * toCompiledComponent wraps the design chart in a StandardGanttChart. Processes, tasks, connectors
 * and milestones may each have their own dataset; when one is set, that group's item expressions
 * go to the dataset's collector instead of the main one, and the overloaded collect and verify
 * helpers are reused for parts nested inside a task.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.widgets.AbstractWidgetCompiler;
import com.brirenex.jasperreports.fusion.widgets.WidgetDataset;

import java.util.Date;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class GanttChartCompiler extends AbstractWidgetCompiler
{

	/**
	 * Registers expressions in a fixed order: base widget, category sets, processes, tasks,
	 * datatable, connectors, milestones, trend lines, legend items. Group-level property lists for
	 * processes, tasks and connectors always go to the main collector, while each item in those
	 * groups goes to the group's dataset collector when a dataset is set.
	 */
	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		GanttChart chart = (GanttChart) component;

		collectBaseWidgetExpressions(chart, collector);

		for (CategorySet categorySet : chart.getCategorySets()) {
			collect(categorySet, collector);
		}

		FusionUtils.collectProperties(chart.getProcessesProperties(), collector);
		// Defaults to the main collector, so without a processes dataset the process expressions
		// are collected alongside the report's own; it is also reused below for the datatable
		// items.
		JRExpressionCollector processesCollector = collector;
		WidgetDataset processesDataset = chart.getProcessesDataset();
		if (processesDataset != null) {
			// The dataset definition itself is collected with the main collector; only the
			// expressions of the individual processes move to the dataset's collector.
			collector.collect(processesDataset);
			processesCollector = collector.getCollector(processesDataset);
		}
		for (GanttProcess process : chart.getProcesses()) {
			collect(process, processesCollector);
		}
		
		FusionUtils.collectProperties(chart.getTasksProperties(), collector);
		JRExpressionCollector tasksCollector = collector;
		WidgetDataset tasksDataset = chart.getTasksDataset();
		if (tasksDataset != null) {
			collector.collect(tasksDataset);
			tasksCollector = collector.getCollector(tasksDataset);
		}
		for (Task task : chart.getTasks()) {
			collect(task, tasksCollector);
		}

		// datatable items are evaluated per process, so they use the processes collector
		if (chart.getDatatable() != null) {
			// Datatable properties and column headers stay on the main collector; only the column
			// items use processesCollector.
			collect(chart.getDatatable(), collector, processesCollector);
		}

		FusionUtils.collectProperties(chart.getConnectorsProperties(), collector);
		JRExpressionCollector connectorsCollector = collector;
		WidgetDataset connectorsDataset = chart.getConnectorsDataset();
		if (connectorsDataset != null) {
			collector.collect(connectorsDataset);
			connectorsCollector = collector.getCollector(connectorsDataset);
		}
		for (Connector connector : chart.getConnectors()) {
			collect(connector, connectorsCollector);
		}
		
		JRExpressionCollector milestonesCollector = collector;
		WidgetDataset milestonesDataset = chart.getMilestonesDataset();
		if (milestonesDataset != null) {
			collector.collect(milestonesDataset);
			milestonesCollector = collector.getCollector(milestonesDataset);
		}
		for (Milestone milestone : chart.getMilestones()) {
			collect(milestone, milestonesCollector);
		}

		// Trend lines and legend items have no dataset of their own and always use the main
		// collector.
		FusionUtils.collectTrendLineExpressions(chart.getTrendLines(), collector);

		for (LegendItem legendItem : chart.getLegendItems()) {
			collector.addExpression(legendItem.getLabelExpression());
		}
	}

	/**
	 * Collects both the bulk categories expression and the explicit categories, even though verify
	 * accepts only one of the two in a set.
	 */
	protected void collect(CategorySet categorySet, JRExpressionCollector collector)
	{
		FusionUtils.collectProperties(categorySet.getProperties(), collector);

		collector.addExpression(categorySet.getBulkCategoriesExpression());
		for (Category category : categorySet.getCategories()) {
			FusionUtils.collectProperties(category.getProperties(), collector);

			collector.addExpression(category.getStartExpression());
			collector.addExpression(category.getEndExpression());
			collector.addExpression(category.getLabelExpression());

			collector.collectHyperlink(category.getHyperlink());
		}
	}

	protected void collect(GanttProcess process, JRExpressionCollector collector)
	{
		FusionUtils.collectProperties(process.getProperties(), collector);

		collector.addExpression(process.getIdExpression());
		collector.addExpression(process.getLabelExpression());

		collector.collectHyperlink(process.getHyperlink());
	}

	/**
	 * The task's inline process and milestone are collected with the task's collector, so with a
	 * tasks dataset they join that dataset rather than the processes or milestones dataset.
	 */
	protected void collect(Task task, JRExpressionCollector collector)
	{
		FusionUtils.collectProperties(task.getProperties(), collector);

		collector.addExpression(task.getIdExpression());
		
		collector.addExpression(task.getProcessIdExpression());
		if (task.getProcess() != null) {
			collect(task.getProcess(), collector);
		}

		collector.addExpression(task.getStartExpression());
		
		collector.addExpression(task.getEndExpression());
		collector.addExpression(task.getLabelExpression());
		collector.addExpression(task.getPercentCompleteExpression());
		collector.addExpression(task.getIsGroupExpression());

		collector.collectHyperlink(task.getHyperlink());
		
		if (task.getMilestone() != null) {
			collect(task.getMilestone(), collector);
		}
	}

	/**
	 * Takes two collectors because datatable and column properties and headers are chart-level,
	 * while each column item belongs to one process and goes to itemCollector, which the caller
	 * sets to the processes collector.
	 */
	protected void collect(Datatable datatable, JRExpressionCollector collector, JRExpressionCollector itemCollector)
	{
		FusionUtils.collectProperties(datatable.getProperties(), collector);

		for (DatatableColumn column : datatable.getColumns()) {
			FusionUtils.collectProperties(column.getColumnProperties(), collector);

			collector.addExpression(column.getHeaderTextExpression());
			collector.collectHyperlink(column.getHeaderHyperlink());

			for (DatatableColumnItem item : column.getItems()) {
				FusionUtils.collectProperties(item.getProperties(), itemCollector);

				itemCollector.addExpression(item.getTextExpression());
				itemCollector.collectHyperlink(item.getHyperlink());
			}
		}
	}

	protected void collect(Connector connector, JRExpressionCollector collector)
	{
		FusionUtils.collectProperties(connector.getProperties(), collector);
		
		collector.addExpression(connector.getFromTaskIdExpression());
		collector.addExpression(connector.getToTaskIdExpression());
		
		collector.addExpression(connector.getFromTaskConnectStartExpression());
		collector.addExpression(connector.getToTaskConnectEndExpression());
	}

	protected void collect(Milestone milestone, JRExpressionCollector collector)
	{
		FusionUtils.collectProperties(milestone.getProperties(), collector);
		
		collector.addExpression(milestone.getTaskIdExpression());
		collector.addExpression(milestone.getDateExpression());
		
		collector.collectHyperlink(milestone.getHyperlink());
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		// Builds the compiled copy from the design chart through the base object factory; the cast
		// fails with ClassCastException for any other component type.
		GanttChart chart = (GanttChart) component;
		return new StandardGanttChart(chart, baseFactory);
	}

	/**
	 * Records every problem as a broken rule instead of stopping at the first. Earlier results
	 * steer later checks: whether the chart defines processes and milestones decides how each task
	 * is checked, and the process count, or the task count without chart processes, fixes how many
	 * items each datatable column needs.
	 */
	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		GanttChart chart = (GanttChart) component;
		verifyBaseWidget(chart, verifier);

		// At least one of the date and time flags must be set; having both set is accepted.
		if (!chart.useDate() && !chart.useTime()) {
			verifier.addBrokenRule("The Gantt chart needs to use date or time.", chart);
		}
		
		List<CategorySet> categorySets = chart.getCategorySets();
		if (categorySets.isEmpty()) {
			verifier.addBrokenRule("No categories set for the Gantt chart", chart);
		} else {
			for (CategorySet categorySet : categorySets) {
				verify(categorySet, verifier);
			}
		}

		FusionUtils.verifyProperties(chart.getProcessesProperties(), verifier);
		if (chart.getProcessesDataset() != null) {
			verifier.verifyElementDataset(chart.getProcessesDataset());
		}

		List<GanttProcess> processes = chart.getProcesses();
		int processesCount = processes.size();
		for (GanttProcess process : processes) {
			// Chart-level process ids are mandatory because tasks then point to their process
			// through a process id expression.
			verify(process, verifier, true);
		}
		
		FusionUtils.verifyProperties(chart.getTasksProperties(), verifier);
		if (chart.getTasksDataset() != null) {
			verifier.verifyElementDataset(chart.getTasksDataset());
		}

		List<Task> tasks = chart.getTasks();
		if (tasks.isEmpty()) {
			verifier.addBrokenRule("No tasks defined for the Gantt chart.", chart);
		} else {
			boolean hasChartProcesses = !processes.isEmpty();
			// For example, with no chart processes and three tasks, processesCount becomes 3, so
			// each datatable column must hold three items.
			if (!hasChartProcesses) {
				// each task then defines its own process
				processesCount = tasks.size();
			}
			// When the chart has its own milestones, tasks may not define inline ones.
			boolean hasChartMilestones = !chart.getMilestones().isEmpty();
			for (Task task : tasks) {
				verify(task, verifier, hasChartProcesses, hasChartMilestones);
			}
		}
		
		if (chart.getDatatable() != null) {
			// With neither chart processes nor tasks, processesCount stays 0 and the per-column
			// item count check is skipped.
			verify(chart.getDatatable(), verifier, processesCount);
		}

		FusionUtils.verifyProperties(chart.getConnectorsProperties(), verifier);
		if (chart.getConnectorsDataset() != null) {
			verifier.verifyElementDataset(chart.getConnectorsDataset());
		}
		List<Connector> connectors = chart.getConnectors();
		for (Connector connector : connectors) {
			verify(connector, verifier);
		}

		if (chart.getMilestonesDataset() != null) {
			verifier.verifyElementDataset(chart.getMilestonesDataset());
		}
		for (Milestone milestone : chart.getMilestones()) {
			// Chart-level milestones must name their task through a task id expression; milestones
			// inside a task are checked with that id optional.
			verify(milestone, verifier, true);
		}

		// Passes Date as the expected value type for the trend lines.
		FusionUtils.verifyTrendLines(chart.getTrendLines(), verifier, Date.class);

		for (LegendItem legendItem : chart.getLegendItems()) {
			verify(legendItem, verifier);
		}
	}

	/**
	 * A category set must use exactly one source: a bulk categories expression, or a non-empty
	 * list of explicit categories, each with start, end and label expressions. Having neither
	 * gives one broken rule, and having both gives another.
	 */
	protected void verify(CategorySet categorySet, JRVerifier verifier)
	{
		FusionUtils.verifyProperties(categorySet.getProperties(), verifier);
		
		JRExpression bulkCategoriesExpression = categorySet.getBulkCategoriesExpression();
		List<Category> categories = categorySet.getCategories();
		if (bulkCategoriesExpression == null) {
			if (categories.isEmpty()) {
				verifier.addBrokenRule("No bulk categories expression or categories set for category set.", categorySet);
			} else {
				for (Category category : categories) {
					FusionUtils.verifyProperties(category.getProperties(), verifier);
					verifier.verifyExpression(category.getStartExpression(), category, "Category start expression missing");
					verifier.verifyExpression(category.getEndExpression(), category, "Category end expression missing");
					verifier.verifyExpression(category.getLabelExpression(), category, "Category label expression missing");
					verifier.verifyHyperlink(category.getHyperlink());
				}
			}
		} else {
			verifier.verifyExpression(bulkCategoriesExpression, categorySet, null);
			if (!categories.isEmpty()) {
				verifier.addBrokenRule("Both bulk categories expression and categories set for category set.", categorySet);
			}
		}
	}

	/**
	 * idMandatory is true for processes listed on the chart and false for a process defined inside
	 * a task, whose id may then be absent.
	 */
	protected void verify(GanttProcess process, JRVerifier verifier, boolean idMandatory)
	{
		FusionUtils.verifyProperties(process.getProperties(), verifier);
		verifier.verifyExpression(process.getIdExpression(), process, idMandatory ? "Process Id expression missing" : null);
		verifier.verifyExpression(process.getLabelExpression(), process, "Process label expression missing");
		verifier.verifyHyperlink(process.getHyperlink());
	}

	/**
	 * Switches on hasChartProcesses: with chart processes, a task must refer to one through a
	 * process id expression and may not define its own. Without them, it must define an inline
	 * process and may not have a process id expression. Start and end are required; id, label,
	 * percent complete and group flag are optional.
	 */
	protected void verify(Task task, JRVerifier verifier, boolean hasChartProcesses, boolean hasChartMilestones)
	{
		FusionUtils.verifyProperties(task.getProperties(), verifier);
		verifier.verifyExpression(task.getIdExpression(), task, null);
		if (hasChartProcesses) {
			verifier.verifyExpression(task.getProcessIdExpression(), task, "Process process Id expression missing");
			if (task.getProcess() != null) {
				verifier.addBrokenRule("Task cannot include a process if the chart has processes defined", task);
			}
		} else {
			if (task.getProcessIdExpression() != null) {
				verifier.addBrokenRule("Gantt chart has no processes defined, task cannot have a process Id expression", task);
			}
			if (task.getProcess() == null) {
				verifier.addBrokenRule("Gantt chart has no processes defined, task must inlucde a process definition", task);
			} else {
				verify(task.getProcess(), verifier, false);
			}
		}
		verifier.verifyExpression(task.getStartExpression(), task, "Task start expression missing");
		verifier.verifyExpression(task.getEndExpression(), task, "Task end expression missing");
		verifier.verifyExpression(task.getLabelExpression(), task, null);
		verifier.verifyExpression(task.getPercentCompleteExpression(), task, null);
		verifier.verifyExpression(task.getIsGroupExpression(), task, null);
		verifier.verifyHyperlink(task.getHyperlink());
		// An inline milestone is checked only when the chart has no milestones of its own, and
		// then its task id is optional.
		if (task.getMilestone() != null) {
			if (hasChartMilestones) {
				verifier.addBrokenRule("Task cannot include a milestone if the chart has milestones defined", task);
			} else {
				verify(task.getMilestone(), verifier, false);
			}
		}
	}

	/**
	 * Each column needs a header text expression and, when processesCount is positive, exactly
	 * that many items. For example, with two processes a column holding three items gets the rule
	 * "Datatable column item count 3 does not match processes count 2".
	 */
	protected void verify(Datatable datatable, JRVerifier verifier, int processesCount)
	{
		FusionUtils.verifyProperties(datatable.getProperties(), verifier);
		
		for (DatatableColumn column : datatable.getColumns()) {
			FusionUtils.verifyProperties(column.getColumnProperties(), verifier);
			
			verifier.verifyExpression(column.getHeaderTextExpression(), column, "Datatable column header text expression missing");
			verifier.verifyHyperlink(column.getHeaderHyperlink());

			List<DatatableColumnItem> items = column.getItems();
			if (processesCount > 0 && items.size() != processesCount) {
				verifier.addBrokenRule("Datatable column item count " + items.size() + " does not match processes count " + processesCount, column);
			}
			
			for (DatatableColumnItem item : items) {
				FusionUtils.verifyProperties(item.getProperties(), verifier);
				
				verifier.verifyExpression(item.getTextExpression(), column, "Datatable column item text expression missing");
				verifier.verifyHyperlink(item.getHyperlink());
			}
		}
	}

	/**
	 * Both task ids are required; the connect start and end expressions are optional.
	 */
	protected void verify(Connector connector, JRVerifier verifier)
	{
		FusionUtils.verifyProperties(connector.getProperties(), verifier);
		
		verifier.verifyExpression(connector.getFromTaskIdExpression(), connector, "Connector from task Id expression missing");
		verifier.verifyExpression(connector.getToTaskIdExpression(), connector, "Connector to task Id expression missing");
		verifier.verifyExpression(connector.getFromTaskConnectStartExpression(), connector, null);
		verifier.verifyExpression(connector.getToTaskConnectEndExpression(), connector, null);
	}

	/**
	 * A legend item needs a label expression and a color; the color is a fixed value rather than
	 * an expression, so it is checked for null directly.
	 */
	protected void verify(LegendItem legendItem, JRVerifier verifier)
	{
		verifier.verifyExpression(legendItem.getLabelExpression(), legendItem, "Legend item label expression missing");
		if (legendItem.getColor() == null) {
			verifier.addBrokenRule("Legend item color not set.", legendItem);
		}
	}

	protected void verify(Milestone milestone, JRVerifier verifier, boolean taskIdMandatory)
	{
		FusionUtils.verifyProperties(milestone.getProperties(), verifier);
		verifier.verifyExpression(milestone.getDateExpression(), milestone, "Milestone date expression missing");
		verifier.verifyExpression(milestone.getTaskIdExpression(), milestone, taskIdMandatory ? "Milestone task ID expression missing" : null);
		verifier.verifyHyperlink(milestone.getHyperlink());
	}

}
