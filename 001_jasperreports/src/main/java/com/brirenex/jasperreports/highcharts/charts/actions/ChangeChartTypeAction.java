/*
 * Handles a web request to switch a chart component's type. It looks up the design component
 * element by the UUID in the request data. It then checks the requested type against the chart's
 * measures and axes and against any registered ChartTypeValidator extensions. Finally it applies
 * the change as a ChangeChartTypeCommand wrapped in a ResetInCacheCommand on the command stack.
 * Problems go into the inherited errors collection, which validators share through the TypeChange
 * view, and that collection is checked before the command runs.
 */
package com.brirenex.jasperreports.highcharts.charts.actions;

import com.brirenex.jasperreports.highcharts.charts.ChartComponent;
import com.brirenex.jasperreports.highcharts.charts.ChartDataOutputContributor;
import com.brirenex.jasperreports.highcharts.charts.ChartSeries;
import com.brirenex.jasperreports.highcharts.charts.ChartType;
import com.brirenex.jasperreports.highcharts.charts.StandardChartComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRIdentifiable;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.analytics.data.Axis;
import net.sf.jasperreports.engine.analytics.dataset.DataAxis;
import net.sf.jasperreports.engine.analytics.dataset.DataAxisLevel;
import net.sf.jasperreports.engine.analytics.dataset.DataMeasure;
import net.sf.jasperreports.engine.design.JRDesignComponentElement;
import net.sf.jasperreports.web.actions.AbstractAction;
import net.sf.jasperreports.web.actions.ActionException;
import net.sf.jasperreports.web.commands.CommandException;
import net.sf.jasperreports.web.commands.CommandTarget;
import net.sf.jasperreports.web.commands.ResetInCacheCommand;

public class ChangeChartTypeAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Request payload; when it is null, performAction does nothing.
	 */
	private ChangeChartTypeData changeChartTypeData;
	
	public ChangeChartTypeData getChangeChartTypeData() 
	{
		return changeChartTypeData;
	}
	
	public void setChangeChartTypeData(ChangeChartTypeData changeChartTypeData)
	{
		this.changeChartTypeData = changeChartTypeData;
	}
	
	@Override
	public void performAction() throws ActionException 
	{
		if (changeChartTypeData != null)
		{
			// UUID.fromString throws an unchecked exception for a null or malformed id string.
			CommandTarget target = getCommandTarget(UUID.fromString(changeChartTypeData.getChartComponentUuid()));

			// An id with no matching target ends the action without any change.
			if (target != null)
			{
				JRIdentifiable identifiable = target.getIdentifiable();
				// Any identifiable that is not a design component element is handled the same as
				// having no element.
				JRDesignComponentElement componentElement = identifiable instanceof JRDesignComponentElement ? (JRDesignComponentElement) identifiable : null;
				
				if (componentElement == null)
				{
					errors.addAndThrow(
							"com.brirenex.jasperreports.highcharts.action.error.no.chart.for.uuid", 
							new Object[]{ changeChartTypeData.getChartComponentUuid()});
				}
				
				// The cast expects a StandardChartComponent; any other component type fails with
				// ClassCastException.
				StandardChartComponent chart = (StandardChartComponent) componentElement.getComponent();
				
				verifyChartType(componentElement, chart);
				
				// Runs only after every built-in check and every validator has added its errors,
				// so one request can report several problems together.
				errors.throwAll();
				
				try
				{
					//set the change on cached template
					getCommandStack().execute(new ResetInCacheCommand(
						new ChangeChartTypeCommand(chart, changeChartTypeData),
						getJasperReportsContext(), getReportContext(), target.getUri()));
				}
				catch (CommandException e)
				{
					// Only the message of the CommandException is carried over; its cause is
					// dropped.
					throw new ActionException(e.getMessage());
				}
			}
		}
	}
	
	@Override
	public String getMessagesBundle() 
	{
		return "jasperreports_highcharts_messages";
	}
	
	/**
	 * Verifies only types that ChartType recognises; an unsupported name passes with no checks at
	 * all, not even the extension validators. Data checks apply only when the chart has multi-axis
	 * data. Validators see the same errors collection through TypeChange.
	 */
	protected void verifyChartType(JRDesignComponentElement element, 
			StandardChartComponent chart) throws ActionException
	{
		if (!ChartType.isTypeSupported(changeChartTypeData.getChartType()))
		{
			//unsupported chart types are not verified
			return;
		}
		
		ChartType chartType = ChartType.getTypeForName(changeChartTypeData.getChartType());
		
		if (chart.getMultiAxisData() != null)
		{
			verifyChartTypeWithData(chart, chartType);
		}

		//validation extensions run after the built-in verifications
		List<ChartTypeValidator> validators = 
			getJasperReportsContext().getExtensions(ChartTypeValidator.class);
		if (validators != null)
		{
			TypeChange change = new TypeChange(element, chart);
			for (ChartTypeValidator validator : validators)
			{
				validator.verify(change);
			}
		}
	}
	
	/**
	 * Adds an error for each mismatch instead of stopping at the first, so a heat map with no
	 * measures and no rows axis gets both errors. Dataset types other than scatter, bubble and
	 * gauge get no count check in the switch.
	 */
	protected void verifyChartTypeWithData(StandardChartComponent chart, ChartType chartType)
	{
		List<DataMeasure> visibleMeasures = getVisibleMeasures(chart);
		switch (chartType.getDatasetType())
		{
			case SCATTER:
			{
				// Scatter needs exactly two visible measures. With three measures of which one
				// series is hidden, the count is 2 and the check passes.
				if (visibleMeasures.size() < 2)
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.scatter.requires.two.measures");
				}
				else if (visibleMeasures.size() > 2)
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.scatter.more.than.two.measures");
				}
				break;
			}
			case BUBBLE:
			{
				// Bubble needs exactly three visible measures.
				if (visibleMeasures.size() < 3)
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.bubble.requires.three.measures");
				}
				else if (visibleMeasures.size() > 3)
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.bubble.more.than.three.measures");
				}
				break;
			}
			case GAUGE:
			{
				// Multi-level gauges need at least two visible measures and other gauges at least
				// one; neither has an upper limit.
				if (ChartType.MULTI_LEVEL_GAUGE.equals(chartType))
				{
					if (visibleMeasures.size() < 2)
					{
						errors.add("com.brirenex.jasperreports.highcharts.exception.multi.level.gauge.two.measures");
					}
				}
				else if (visibleMeasures.size() < 1)
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.gauge.requires.one.measure");
				}
				break;
			}
		}
		
		if (ChartType.HEAT_MAP.equals(chartType) || ChartType.TIME_SERIES_HEAT_MAP.equals(chartType))
		{
			if (visibleMeasures.size() < 1)
			{
				errors.add("com.brirenex.jasperreports.highcharts.exception.heatmap.requires.one.measure");
			}
			
			DataAxis rowsAxis = chart.getMultiAxisData().getDataAxis(Axis.ROWS);
			if (rowsAxis != null)
			{
				// Both heat map types need at least one rows level. The time-series variant also
				// needs exactly one level whose bucket value class is Date or a subclass: one such
				// level passes, two levels fail.
				if (rowsAxis.getLevels().size() == 0)
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.heatmap.requires.rows.axis.with.one.level");
				}
				else if (ChartType.TIME_SERIES_HEAT_MAP.equals(chartType))
				{
					if (rowsAxis.getLevels().size() != 1)
					{
						errors.add("com.brirenex.jasperreports.highcharts.exception.timeseries.heatmap.requires.rows.axis.with.one.level.of.type.date");
					}
					else
					{
						DataAxisLevel level = rowsAxis.getLevels().get(0);
						if (!Date.class.isAssignableFrom(level.getBucket().getValueClass()))
						{
							errors.add("com.brirenex.jasperreports.highcharts.exception.timeseries.heatmap.requires.rows.axis.with.one.level.of.type.date");
						}
					}
				}
			}
			else
			{
				errors.add("com.brirenex.jasperreports.highcharts.exception.heatmap.requires.rows.axis.with.one.level");
			}

			// Only the plain heat map also needs a columns axis with at least one level.
			if (ChartType.HEAT_MAP.equals(chartType))
			{
				DataAxis columnsAxis = chart.getMultiAxisData().getDataAxis(Axis.COLUMNS);
				if (columnsAxis != null)
				{
					if (columnsAxis.getLevels().size() == 0)
					{
						errors.add("com.brirenex.jasperreports.highcharts.exception.heatmap.requires.columns.axis.with.one.level");
					}
				}
				else
				{
					errors.add("com.brirenex.jasperreports.highcharts.exception.heatmap.requires.columns.axis.with.one.level");
				}
			}
		}
		
		// Tile maps need a measure and at least one level on both the rows and the columns axis; a
		// missing axis counts the same as an empty one.
		if (ChartType.TILE_MAP.equals(chartType))
		{
			if (visibleMeasures.size() < 1)
			{
				errors.add("com.brirenex.jasperreports.highcharts.exception.tilemap.requires.one.measure");
			}
			
			DataAxis rowsAxis = chart.getMultiAxisData().getDataAxis(Axis.ROWS);
			if (rowsAxis == null || rowsAxis.getLevels().size() == 0)
			{
				errors.add("com.brirenex.jasperreports.highcharts.exception.tilemap.requires.rows.axis.with.one.level");
			}
			DataAxis columnsAxis = chart.getMultiAxisData().getDataAxis(Axis.COLUMNS);
			if (columnsAxis == null || columnsAxis.getLevels().size() == 0)
			{
				errors.add("com.brirenex.jasperreports.highcharts.exception.tilemap.requires.columns.axis.with.one.level");
			}
		}
		
		// The type's own data contributor, when present, can add further errors based on the same
		// visible-measure list.
		ChartDataOutputContributor dataContributor = chartType.getDataContributor();
		if (dataContributor != null)
		{
			dataContributor.verifyChartType(chart, visibleMeasures, errors);
		}
	}

	/**
	 * A measure counts as visible when no series has its name or the matching series is visible,
	 * so measures without series settings are kept. If two series share a name, the later one in
	 * the list decides. The result is unmodifiable and keeps the measures' order; a chart with no
	 * measures gives an empty list.
	 */
	private List<DataMeasure> getVisibleMeasures(StandardChartComponent chart)
	{
		List<ChartSeries> chartSeriesList = chart.getChartSeries();
		Map<String, ChartSeries> chartSeriesByName = new HashMap<>();
		if (chartSeriesList != null)
		{
			for (ChartSeries series : chartSeriesList)
			{
				chartSeriesByName.put(series.getName(), series);
			}
		}
		
		List<DataMeasure> chartMeasures = chart.getMultiAxisData().getMeasures();
		List<DataMeasure> visibleMeasures = new ArrayList<>(chartMeasures == null ? 0 : chartMeasures.size());
		if (chartMeasures != null)
		{
			for (DataMeasure measure : chartMeasures)
			{
				ChartSeries series = chartSeriesByName.get(measure.getName());
				if (series == null || series.isVisible())
				{
					visibleMeasures.add(measure);
				}
			}
		}
		
		return Collections.unmodifiableList(visibleMeasures);
	}
	
	/**
	 * Non-static view handed to validators. Report context and change data are read from the
	 * enclosing action on each call, and errors is the action's own collection, so validator
	 * errors join the built-in ones.
	 */
	protected class TypeChange implements ChartTypeChange
	{
		private JRDesignComponentElement element;
		private StandardChartComponent chart;
		
		public TypeChange(JRDesignComponentElement element, StandardChartComponent chart)
		{
			this.element = element;
			this.chart = chart;
		}
		
		@Override
		public ReportContext getReportContext()
		{
			return ChangeChartTypeAction.this.getReportContext();
		}
		
		@Override
		public ChangeChartTypeData getChangeChartTypeData()
		{
			return ChangeChartTypeAction.this.getChangeChartTypeData();
		}
		
		@Override
		public JRComponentElement getChartElement()
		{
			return element;
		}
		
		@Override
		public ChartComponent getChart()
		{
			return chart;
		}
		
		@Override
		public ActionErrors getErrors()
		{
			return ChangeChartTypeAction.this.errors;
		}
	}
}
