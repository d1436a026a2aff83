/*
 * Builds the main Highcharts options JSON for a chart from its data setting. perform resolves the
 * chart type, falling back to line when none is set. It fills a ChartDataSettingOutput with global
 * properties, type contributors, categories, series and optional time formats, then wraps the JSON
 * model as the dataSettingService entry. Last it registers its script resources and marks the
 * options as created. Unlike the other services it writes no leading comma, so its entry can come
 * first in the script.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import com.brirenex.jasperreports.highcharts.charts.ChartConfigContributor;
import com.brirenex.jasperreports.highcharts.charts.ChartType;
import com.brirenex.jasperreports.highcharts.charts.data.ChartData;
import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;
import com.brirenex.jasperreports.highcharts.charts.services.ChartSettingService;
import com.brirenex.jasperreports.util.ChartDataSettingOutput;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;

public class ChartDataSettingService implements ChartSettingService
{

	public static final String NAME = "dataSettingService";

	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.data.service.js";
	
	private static final ChartDataSettingService INSTANCE = new ChartDataSettingService();
	
	public static ChartDataSettingService instance()
	{
		return INSTANCE;
	}

	/**
	 * Property holding the chart data.
	 */
	public static final String PROPERTY_CHART_DATA = "chartData";
	
	/**
	 * Because the constructor is protected, only subclasses and same-package code can create
	 * instances, and everyone else shares instance().
	 */
	protected ChartDataSettingService()
	{
	}
	
	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting)
	{
		String type = context.getChartType();
		
		ChartType chartType;
		// Null and the empty string are handled alike and both select the line chart.
		if (type == null || type.length() == 0)
		{
			// default to line type
			chartType = ChartType.LINE_CHART;
		}
		else
		{
			chartType = ChartType.getTypeForName(type);
		}

		ChartDataSettingOutput outputObject = new ChartDataSettingOutput(
				context.getExporterContext().getJasperReportsContext());

		// JSON global data settings
		// use always 0 value for turboThreshold
		outputObject.setChartProperty("plotOptions.series.turboThreshold", 0);

		outputObject.setChartProperty("chart.defaultSeriesType", chartType.getHighchartsType());
		
		// Datetime dataset types switch the x axis to datetime and set a zero timezone offset, so
		// Highcharts shows times in UTC and does not shift them to the viewer's zone.
		if (chartType.getDatasetType() == ChartType.DatasetType.DATETIME)
		{
			outputObject.setChartProperty("xAxis.type", "datetime");
			outputObject.setChartProperty("time.timezoneOffset", 0);
		}

		// Every contributor registered for the chart type writes its own settings into the same
		// output object before any data is added.
		for (ChartConfigContributor configContributor : chartType.getContributors())
		{
			configContributor.contribute(context, outputObject);
		}

		// The cast requires chartData to hold a ChartData, and a value of another type fails with
		// ClassCastException, while a missing value is reported just below.
		ChartData chartData = (ChartData) chartSetting.getPropertyValues().get(PROPERTY_CHART_DATA);
		if (chartData == null)
		{
			throw new JRRuntimeException("No chart data property found in chart data setting.");
		}

		try
		{
			List<String> xCategories = chartData.getXCategories();
			// Categories are added only when the list is non-null and non-empty, so a chart
			// without categories never calls the add methods.
			if (xCategories != null && !xCategories.isEmpty())
			{
				outputObject.addXCategories(xCategories);
			}

			List<String> yCategories = chartData.getYCategories();
			if (yCategories != null && !yCategories.isEmpty())
			{
				outputObject.addYCategories(yCategories);
			}

			List<DataSeries> seriesList = chartData.getSeries();
			// getSeries is iterated without a null check, so the ChartData must return a list,
			// which may be empty.
			for (DataSeries series : seriesList)
			{
				outputObject.addSeries(context, series, chartType);
			}
		}
		catch (JRException e)
		{
			throw new JRRuntimeException("Error creating charts JSON model", e);
		}

		// Only a true _jrhc_time_x_values parameter on the element applies the hour-and-minute
		// formats from setTimeFormats, and null or false leaves those properties unset.
		Boolean timeXValues = (Boolean) context.getChartElement().getParameterValue("_jrhc_time_x_values");
		if (timeXValues != null && timeXValues.booleanValue())
		{
			setTimeFormats(outputObject);
		}
		
		Boolean detailChartEnabled = context.getDetailChartEnabled();
		// The flag is always written as a JSON boolean, and a null value becomes false.
		outputObject.setChartProperty("detailChartEnabled", detailChartEnabled != null && detailChartEnabled.booleanValue());
		
		String dataJson = outputObject.getJsonModel();

		StringBuilder script = new StringBuilder();
		script
			.append("{\"service\":\"").append(NAME).append("\", \"data\": ")
			.append(dataJson).append("}");
		
		context.addScriptResource(SCRIPT_RESOURCE_KEY);
		context.addScriptResource("com.brirenex.jasperreports.highcharts.default.service.js");
		context.appendScript(script.toString());
		context.markHighchartsOptionsCreated();
	}

	/**
	 * Sets the tooltip formats for millisecond through day and the x-axis day label. Day-level
	 * units show hours and minutes, so a point at 14:05 reads 14:05 instead of a date.
	 */
	protected void setTimeFormats(ChartDataSettingOutput outputObject) 
	{
		outputObject.setChartProperty(
				"plotOptions.series.tooltip.dateTimeLabelFormats.millisecond", "%H:%M:%S.%L");
		outputObject.setChartProperty(
				"plotOptions.series.tooltip.dateTimeLabelFormats.second", "%H:%M:%S");
		outputObject.setChartProperty(
				"plotOptions.series.tooltip.dateTimeLabelFormats.minute", "%H:%M");
		outputObject.setChartProperty(
				"plotOptions.series.tooltip.dateTimeLabelFormats.hour", "%H:%M");
		outputObject.setChartProperty(
				"plotOptions.series.tooltip.dateTimeLabelFormats.day", "%H:%M");
		
		outputObject.setChartProperty(
				"xAxis.dateTimeLabelFormats.day", "%H:%M");
	}
}
