/*
 * Turns a chart print element into a JSON fragment for the JSON exporter by filling a Velocity
 * template. getJsonFragment delegates to generateChartJson, which gets the chart configuration
 * from the PrintChartCreator and gathers element parameters, with defaults, into the template
 * context. It also registers the chart's font families with the exporter and adds localized global
 * options. When a report context exists, global options are marked in it so they are emitted once
 * per report rather than once per chart.
 */
package com.brirenex.jasperreports.highcharts.charts.json;

import com.brirenex.jasperreports.highcharts.charts.ChartElementNotFinalException;
import com.brirenex.jasperreports.highcharts.charts.ChartLocalizationProvider;
import com.brirenex.jasperreports.highcharts.charts.PrintChart;
import com.brirenex.jasperreports.highcharts.charts.PrintChartCreator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.PrintElementId;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.GenericElementJsonHandler;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.export.JsonExporterContext;
import net.sf.jasperreports.web.util.VelocityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartJsonHandler implements GenericElementJsonHandler
{
	private static final Log log = LogFactory.getLog(ChartJsonHandler.class);
	
	private static final String HIGHCHARTS_JSON_TEMPLATE = "com/brirenex/jasperreports/highcharts/charts/json/resources/HighchartsJsonTemplate.vm";
	
	/**
	 * Report context key whose true value records that global options have already been written.
	 */
	public static final String REPORT_CONTEXT_PARAMETER_GLOBAL_OPTIONS_GENERATED = ChartJsonHandler.class.getName() 
			+ ".global.options.generated";
	
	/**
	 * Both collaborators are injected through setters and used without null checks, so they must
	 * be set before export.
	 */
	private PrintChartCreator printChartCreator;
	private ChartLocalizationProvider localizationProvider;
	
	@Override
	public boolean toExport(JRGenericPrintElement element)
	{
		// Every element is accepted here; charts that are not ready are filtered later in
		// getJsonFragment.
		return true;
	}

	@Override
	public String getJsonFragment(JsonExporterContext exporterContext,
			JRGenericPrintElement element)
	{
		try 
		{
			return generateChartJson(exporterContext, element);
		} 
		catch(ChartElementNotFinalException e) 
		{
			// A chart that is not yet final produces an empty fragment instead of failing the
			// export.
			if (log.isDebugEnabled()) 
			{
				log.debug("element " + element + " not final, skipping");
			}
			return "";
		}
	}
	
	protected String generateChartJson(JsonExporterContext exporterContext, JRGenericPrintElement element)
	{
		PrintChart printChart = printChartCreator.getPrintChart(exporterContext, element, true, true);
		String modelVar = printChart.getHighchartsConfigVarName();
		
		String chartType = (String) element.getParameterValue("_jrhc_chart_type");
		String componentName = (String) element.getParameterValue("_jrhc_component_name");
		Boolean detailChartEnabled = (Boolean) element.getParameterValue("_jrhc_detail_chart_enabled");
		
		String highchartsConfigScript = printChart.getHighchartsConfigScript();
		String chartUuid = element.getUUID().toString();
		String mapdata = (String) element.getParameterValue("_jrhc_mapDataName");
		
		Map<String, Object> contextMap = new HashMap<String, Object>();
		contextMap.put("id", chartUuid + "_" + PrintElementId.forElement(element));
		contextMap.put("renderTo", "Highc_" + modelVar);
		contextMap.put("name", componentName);
		contextMap.put("chartUuid", chartUuid);
		contextMap.put("highchartsConfigScript", highchartsConfigScript);
		contextMap.put("elementWidth", element.getWidth());
		contextMap.put("elementHeight", element.getHeight());
		contextMap.put("chartType", chartType);
		// A missing detail flag is treated as false.
		contextMap.put("detailChartEnabled", detailChartEnabled != null && detailChartEnabled);
		if (mapdata != null)
		{
			contextMap.put("_jrhc_mapDataName", mapdata);
		}
		Boolean datetimeSupported = (Boolean) element.getParameterValue("_jrhc_datetime_supported");
		// The support flags default to true when the parameter is absent, so only an explicit
		// false turns a feature off.
		contextMap.put("datetimeSupported", datetimeSupported == null ? true : datetimeSupported);
		
		Boolean treemapSupported = (Boolean) element.getParameterValue("_jrhc_treemap_supported");
		contextMap.put("treemapSupported", treemapSupported == null || treemapSupported);

		Boolean gaugesSupported = (Boolean) element.getParameterValue("_jrhc_gauges_supported");
		contextMap.put("gaugesSupported", gaugesSupported == null || gaugesSupported);
		
		
		// Resolved in order: the element parameter, then the highcharts interactive property from
		// the JasperReports context, then true; a blank property is ignored.
		Boolean interactive = (Boolean) element.getParameterValue("_jrhc_interactive");
		if(interactive == null) 
		{
			JRPropertiesUtil properties = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext());
			String interactiveProp = properties.getProperty("com.brirenex.jasperreports.highcharts.interactive");
			if (interactiveProp != null && !interactiveProp.isEmpty()) 
			{
				interactive = JRPropertiesUtil.asBoolean(interactiveProp);
			}
		}
		contextMap.put("interactive", interactive == null ? true : interactive);
		 
		// Null after the first chart in a report context, so the template then gets no
		// globalOptions entry.
		String globalOptions = getGlobalOptions(exporterContext);
		if (globalOptions != null)
		{
			contextMap.put("globalOptions", globalOptions);
		}

		Collection<HtmlFontFamily> htmlFontFamilies = printChart.getFontFamilies();
		if (htmlFontFamilies != null)
		{
			// The exporter behind this context must be a JsonExporter for this cast to succeed.
			JsonExporter jsonExporter = (JsonExporter)exporterContext.getExporterRef();
			for (HtmlFontFamily htmlFontFamily : htmlFontFamilies)
			{
				jsonExporter.addFontFamily(htmlFontFamily);
			}
		}
		
		// The template receives only the keys put above; optional ones such as _jrhc_mapDataName
		// and globalOptions are absent when not set.
		return VelocityUtil.processTemplate(HIGHCHARTS_JSON_TEMPLATE, contextMap);		
	}
	
	/**
	 * Generates the chart global options JSON, assuming it hasn't already been added to the report context. 
	 */
	protected String getGlobalOptions(JsonExporterContext exporterContext)
	{
		// Without a report context there is nowhere to record the flag, so global options are
		// produced for every chart.
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		
		if (reportContext != null) 
		{
			Boolean generated = (Boolean) reportContext.getParameterValue(REPORT_CONTEXT_PARAMETER_GLOBAL_OPTIONS_GENERATED);
			if ( generated != null && generated.booleanValue() )
			{
				// global options already exported
				return null;
			}
			
			// Marked now so the next chart in the same report context gets null.
			reportContext.setParameterValue(REPORT_CONTEXT_PARAMETER_GLOBAL_OPTIONS_GENERATED, true);
		}

		String localizationJson = localizationProvider.getLocalizationJson(exporterContext);
		// Wraps the localization JSON as the lang member, for example {"lang": {...}}.
		String globalOptions = 
				"{\"lang\": " + localizationJson + "}";
		return globalOptions;
	}

	public PrintChartCreator getPrintChartCreator() {
		return printChartCreator;
	}

	public void setPrintChartCreator(PrintChartCreator printChartCreator) {
		this.printChartCreator = printChartCreator;
	}

	public ChartLocalizationProvider getLocalizationProvider()
	{
		return localizationProvider;
	}

	public void setLocalizationProvider(
			ChartLocalizationProvider localizationProvider)
	{
		this.localizationProvider = localizationProvider;
	}
}
