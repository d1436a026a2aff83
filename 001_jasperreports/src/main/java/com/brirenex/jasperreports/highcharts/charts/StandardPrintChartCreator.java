/*
 * Builds the Highcharts configuration script for a generic print chart element during export. Once
 * the element is flagged final, each chart-setting parameter is resolved to a service from the
 * registered extension bundles and performed in turn against one shared SettingContext. That
 * context gathers script text, script resource keys and, when requested, font families. Exactly
 * one setting must mark the Highcharts options as created, and the gathered pieces are then copied
 * into a StandardPrintChart. Elements not yet final are rejected with a
 * ChartElementNotFinalException.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.services.ChartSettingService;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingServiceBundle;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.JRExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandardPrintChartCreator implements PrintChartCreator
{

	private static final Log log = LogFactory.getLog(StandardPrintChartCreator.class);

	@Override
	public PrintChart getPrintChart(JRExporterContext context, JRGenericPrintElement printChartElement, boolean isAppendingFonts, boolean useFontShortId) 
	{
		HighChartsUtils.requireHighchartsFeature(context.getJasperReportsContext());
		
		Boolean finalParam = (Boolean) printChartElement.getParameterValue("_jrhc_final");
		// A missing or false final flag sends control to the else branch, so only a completed
		// element yields a chart.
		if (finalParam != null && finalParam)
		{
			String chartType = (String) printChartElement.getParameterValue("_jrhc_chart_type");
			if (log.isDebugEnabled())
			{
				log.debug("chart type " + chartType);
			}
			
			// Kept as a Boolean because the parameter may be absent; null is treated as false both
			// in the setting context and on the returned chart.
			Boolean detailChartEnabled = (Boolean) printChartElement.getParameterValue("_jrhc_detail_chart_enabled");
			
			List<PrintChartSetting> chartSettings = collectChartSettings(printChartElement);

			String highchartsConfigVarName = getHighchartsConfigVarName(printChartElement);
			
			SettingContext settingContext = new SettingContext(context, printChartElement, chartType, 
					highchartsConfigVarName, isAppendingFonts, useFontShortId, detailChartEnabled);
			// Settings run in the order collectChartSettings returned them, and all write into the
			// same context, so a later setting's script text follows an earlier one's.
			for (PrintChartSetting chartSetting : chartSettings)
			{
				ChartSettingService settingService = resolveChartSettingService(context, chartSetting);
				
				if (log.isDebugEnabled())
				{
					log.debug("performing chart setting " + chartSetting.getName());
				}
				performService(settingContext, chartSetting, settingService);
			}
			
			// If no setting marked the options as created, export fails here. A second mark
			// already failed inside markHighchartsOptionsCreated, so exactly one mark is required.
			if (!settingContext.highchartsOptionsCreated)
			{
				throw new JRRuntimeException("No Highcharts options created");
			}
			
			String highchartsConfigScript = settingContext.scriptBuffer.toString();
			if (log.isTraceEnabled())
			{
				log.trace("highcharts var name " + highchartsConfigVarName);
				log.trace("highcharts script " + highchartsConfigScript);
			}
			
			StandardPrintChart printChart = new StandardPrintChart();
			printChart.setHighchartsConfigVarName(highchartsConfigVarName);
			printChart.setHighchartsConfigScript(highchartsConfigScript);
			printChart.setScriptResourceKeys(settingContext.scriptResources);
			// Font families are copied only when appending fonts, the only case in which the
			// context created its font map.
			if (isAppendingFonts)
			{
				printChart.setFontFamilies(settingContext.fontFamilies.values());
			}
			printChart.setDetailChartEnabled(detailChartEnabled != null && detailChartEnabled);
			return printChart;
		}
		else
		{
			if (log.isDebugEnabled())
			{
				log.debug("element " + printChartElement + " not yet final");
			}
			// No message arguments are passed with the message key.
			throw new ChartElementNotFinalException("print.chart.element.not.final", (Object[]) null);
		}
	}
	
	/**
	 * Uses the element's print id as the variable name when present, and otherwise derives one
	 * from the element's identity hash. Masking with 0x7fffffff clears the sign bit so the suffix
	 * is never negative: a hash of -5 becomes 2147483643, giving highchartsConfig_2147483643.
	 * Identity hashes can repeat across objects, so the fallback name is not guaranteed to be
	 * distinct.
	 */
	@Override
	public String getHighchartsConfigVarName(JRGenericPrintElement printChartElement)
	{
		String printId = (String) printChartElement.getParameterValue("_jrhc_print_id");
		String highchartsConfigVarName;
		if (printId == null)
		{
			highchartsConfigVarName = "highchartsConfig_" + (System.identityHashCode(printChartElement) & 0x7fffffff);
		}
		else
		{
			highchartsConfigVarName = printId;
		}
		
		return highchartsConfigVarName;
	}

	/**
	 * Hook that runs one setting against the shared context; subclasses can override it to change
	 * how each setting is applied.
	 */
	protected void performService(SettingContext settingContext, 
			PrintChartSetting chartSetting, ChartSettingService settingService) 
	{
		settingService.perform(settingContext, chartSetting);
	}
	
	/**
	 * Gathers every parameter whose name starts with _jrhc_chart_setting_, in the order the
	 * element yields its parameter names. A matching parameter that is null or not a
	 * PrintChartSetting is not skipped: it stops the export with an exception naming its actual
	 * type.
	 */
	protected List<PrintChartSetting> collectChartSettings(JRGenericPrintElement printChart)
	{
		List<PrintChartSetting> chartSettings = new LinkedList<>();
		for (String paramName : printChart.getParameterNames())
		{
			if (paramName.startsWith("_jrhc_chart_setting_"))
			{
				Object value = printChart.getParameterValue(paramName);
				if (!(value instanceof PrintChartSetting))
				{
					throw new JRRuntimeException("Parameter " + paramName 
							+ " of print chart has unexpected value of type " 
							+ (value == null ? "null" : value.getClass().getName()));
				}
				PrintChartSetting chartSetting = (PrintChartSetting) value;
				chartSettings.add(chartSetting);
				
				if (log.isDebugEnabled())
				{
					log.debug("found chart setting parameter " + paramName + " with name " + chartSetting.getName());
				}
			}
		}
		return chartSettings;
	}
	
	/**
	 * Asks each registered ChartSettingServiceBundle extension in turn for a service under the
	 * setting's name. The first non-null answer wins, so bundle order decides precedence when
	 * several bundles handle the same name. No match, including an empty extension list, raises an
	 * exception.
	 */
	protected ChartSettingService resolveChartSettingService(JRExporterContext context, 
			PrintChartSetting chartSetting)
	{
		JasperReportsContext jsContext = context.getJasperReportsContext();
		List<ChartSettingServiceBundle> settingsServiceBundle = 
				jsContext.getExtensions(ChartSettingServiceBundle.class);
		
		ChartSettingService settingsService = null;
		for (ChartSettingServiceBundle serviceBundle : settingsServiceBundle)
		{
			settingsService = serviceBundle.getChartSettingService(chartSetting.getName());
			if (settingsService != null)
			{
				break;
			}
		}
		
		if (settingsService == null)
		{
			throw new JRRuntimeException("Could not find service for chart setting '" 
					+ chartSetting.getName() + "'");
		}
		
		return settingsService;
	}
	
	/**
	 * Mutable per-chart state handed to every setting service. The creator reads scriptBuffer,
	 * scriptResources, fontFamilies and highchartsOptionsCreated directly after all settings have
	 * run. One instance serves one getPrintChart call.
	 */
	protected static class SettingContext implements ChartSettingContext
	{
		private final JRExporterContext context;
		private final JRGenericPrintElement chartElement;
		final String chartType;
		final String highchartsConfigVarName; 
		final StringBuilder scriptBuffer;
		final List<String> scriptResources;
		final boolean isAppendingFonts;
		final Map<String, HtmlFontFamily> fontFamilies;
		final boolean useFontShortId;
		final boolean getDetailChartEnabled;
		boolean highchartsOptionsCreated;
		
		public SettingContext(JRExporterContext context, JRGenericPrintElement chartElement, 
				String chartType, String highchartsConfigVarName, boolean isAppendingFonts, 
				boolean useFontShortId, Boolean getDetailChartEnabled)
		{
			this.context = context;
			this.chartElement = chartElement;
			this.chartType = chartType;
			this.highchartsConfigVarName = highchartsConfigVarName;
			this.scriptBuffer = new StringBuilder();
			this.scriptResources = new ArrayList<>();
			this.isAppendingFonts = isAppendingFonts;
			// The map exists only when fonts are appended and is null otherwise, so appendFont is
			// usable only in the appending case.
			this.fontFamilies = isAppendingFonts ? new HashMap<String, HtmlFontFamily>() : null;
			this.useFontShortId = useFontShortId;
			// A null flag becomes false.
			this.getDetailChartEnabled = getDetailChartEnabled == null ? false : getDetailChartEnabled;
		}
		
		@Override
		public JRExporterContext getExporterContext()
		{
			return context;
		}
		
		@Override
		public JRGenericPrintElement getChartElement()
		{
			return chartElement;
		}
		
		@Override
		public String getChartType()
		{
			return chartType;
		}
		
		@Override
		public String getHighchartsOptionsVariableName()
		{
			return highchartsConfigVarName;
		}
		
		@Override
		public void addScriptResource(String resourceKey)
		{
			scriptResources.add(resourceKey);
			if (log.isDebugEnabled())
			{
				log.debug("added script resource " + resourceKey); 
			}
		}
		
		@Override
		public void markHighchartsOptionsCreated()
		{
			// Stops a second setting from also claiming to have created the options.
			if (highchartsOptionsCreated)
			{
				throw new JRRuntimeException("Highcharts options already created");
			}
			highchartsOptionsCreated = true;
		}
		
		@Override
		public void appendScript(String script)
		{
			scriptBuffer.append(script);
		}

		@Override
		public boolean isAppendingFonts()
		{
			return isAppendingFonts;
		}

		@Override
		public boolean useFontShortId()
		{
			return useFontShortId;
		}
		
		/**
		 * Keyed by font id, so a family appended twice under the same id keeps only the later
		 * instance.
		 */
		@Override
		public void appendFont(HtmlFontFamily fontFamily)
		{
			this.fontFamilies.put(fontFamily.getId(), fontFamily);
		}

		@Override
		public boolean getDetailChartEnabled()
		{
			return getDetailChartEnabled;
		}
	}
}
