/*
 * Exports a chart element to HTML in one of two ways chosen by configuration: as an image written
 * through exportElement, or as an HTML fragment rendered from a Velocity template. The fragment
 * path asks the print chart creator for the chart, then either fills the viewer template or, for
 * standalone export, builds a script object. That object holds the chart config, its dimensions, a
 * requirejs configuration assembled from script resources and, once per exporter context,
 * localized global options. All collaborators are injected through setters and shared by every
 * call.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.brirenex.jasperreports.highcharts.charts.render.ChartImageProducer;
import com.brirenex.jasperreports.highcharts.charts.render.RequirejsScriptResource;
import com.brirenex.jasperreports.highcharts.charts.render.ScriptResource;
import com.brirenex.jasperreports.highcharts.charts.render.ScriptResourceResolver;
import com.brirenex.jasperreports.util.JacksonJsonModelUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.AbstractHtmlExporter;
import net.sf.jasperreports.engine.export.GenericElementHtmlHandler;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;
import net.sf.jasperreports.engine.export.tabulator.TableCell;
import net.sf.jasperreports.export.HtmlExporterConfiguration;
import net.sf.jasperreports.export.HtmlReportConfiguration;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.util.VelocityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartHtmlHandler implements GenericElementHtmlHandler 
{
	
	private static final Log log = LogFactory.getLog(ChartHtmlHandler.class);
	
	/**
	 * Supplies the evaluated chart and the config variable names; every fragment export depends on
	 * it being set.
	 */
	private PrintChartCreator printChartCreator;
	private ResourceLocationResolver resourceLocationResolver;
	/**
	 * Keys of script resources added to every standalone export, ahead of any keys the chart
	 * itself asks for.
	 */
	private List<String> scriptResources;
	private ScriptResourceResolver scriptResourceResolver;
	private ChartLocalizationProvider localizationProvider;
	private ChartImageProducer chartImageProducer;
	
	private static final String HIGHCHARTS_HTML_TEMPLATE = 
		"com/brirenex/jasperreports/highcharts/charts/resources/HighchartsHtmlTemplate.vm";
	private static final String HIGHCHARTS_STANDALONE_HTML_TEMPLATE = 
		"com/brirenex/jasperreports/highcharts/charts/resources/HighchartsStandaloneHtmlTemplate.vm";
	/**
	 * Exporter context key marking that a standalone chart has already been exported, so
	 * first-iteration output happens only once.
	 */
	private static final String FIRST_EXPORTER_ITERATION = "first_exporter_iteration:highcharts";
	
	@Override
	public boolean toExport(JRGenericPrintElement element)
	{
		return true;
	}

	@Override
	public void exportElement(JRHtmlExporterContext exporterContext, JRGenericPrintElement element, 
			TableCell tableCell) {
		try
		{
			// Works with getHtmlFragment returning null when image generation is configured; any
			// failure here is rethrown unchecked.
			JRPrintImage chartImage = chartImageProducer.getChartImage(exporterContext, element);

			HtmlExporter exporter = (HtmlExporter) exporterContext.getExporterRef();
			exporter.writeImage(chartImage, tableCell);
		}
		catch (Exception e)
		{
			throw new JRRuntimeException(e);
		}
	}

	@Override
	public String getHtmlFragment(JRHtmlExporterContext exporterContext, JRGenericPrintElement element)
	{
		JRPropertiesUtil properties = JRPropertiesUtil.getInstance(
				exporterContext.getJasperReportsContext());
		// This image switch is a separate property from the fill-time image flag in
		// ChartFillFactory, and it is read from the exporter's context.
		boolean generateImage = properties.getBooleanProperty(
				"com.brirenex.jasperreports.highcharts.html.generate.image");
		String html;
		if (generateImage)
		{
			// for image export no HTML fragment is returned,
			// the chart is exported as an image through exportElement
			html = null;
		}
		else
		{
			try
			{
				// A chart element that is not final yields empty HTML rather than failing the
				// export.
				html = generateChartHtml(exporterContext, element);
			}
			catch(ChartElementNotFinalException nf)
			{
				// Generate an empty content
				if(log.isDebugEnabled())
				{
					log.debug("element " + element + " not final, skipping");
				}
				html = "";
			}
		}
		return html;
	}

	protected String generateChartHtml(JRHtmlExporterContext exporterContext, JRGenericPrintElement element) 
	{
		Map<String, Object> contextMap = new HashMap<String, Object>();
		String template, configVarName;
		
		JRPropertiesUtil properties = JRPropertiesUtil.getInstance(
				exporterContext.getJasperReportsContext());
		String exportType = properties.getProperty("com.brirenex.jasperreports.highcharts.html.export.type");
		
		PrintChart printChart = printChartCreator.getPrintChart(
				exporterContext, element, true, true);

		Boolean detailChartEnabled = printChart.getDetailChartEnabled();
		// A null flag counts as false, so the template always receives a boolean.
		contextMap.put("detailChartEnabled", detailChartEnabled != null && detailChartEnabled);
		
		// A null, empty or "viewer" export type uses the viewer template with the creator's
		// element-based variable name; "standalone" builds a self-contained script; any other
		// value fails.
		if(exportType== null || exportType.isEmpty() || exportType.equals("viewer"))
		{
			//do standard Viewer HTML
			template = HIGHCHARTS_HTML_TEMPLATE;
			configVarName = printChartCreator.getHighchartsConfigVarName(element);
		}
		else if(exportType.equals("standalone"))
		{
			template = HIGHCHARTS_STANDALONE_HTML_TEMPLATE;
			configVarName = printChart.getHighchartsConfigVarName();
			
			Map<String, String> scriptResourceMappings = new LinkedHashMap<String, String>();
			
			JacksonJsonModelUtil jsonModelUtil = JacksonJsonModelUtil.getInstance(exporterContext.getJasperReportsContext());
	        // The requirejs configuration starts with an empty baseUrl and waitSeconds set to 0;
	        // addScriptResource then adds entries for requirejs-style resources.
	        ObjectNode reqjsConfig = jsonModelUtil.createObjectNode();
	        jsonModelUtil.setProperty(reqjsConfig, "baseUrl", "");
	        jsonModelUtil.setProperty(reqjsConfig, "waitSeconds", 0);
			
			StringBuilder script = new StringBuilder();
			
			// The script is a JavaScript object literal with unquoted keys, not strict JSON. For a
			// 400 by 300 element it begins {services: [config],chartDimensions: {width: 400,
			// height: 300},
			String highchartsServices = "[" + printChart.getHighchartsConfigScript() + "]";
			String chartDimensions = "{width: " + element.getWidth() + ", height: " + element.getHeight() + "}";
			script.append("{services: ").append(highchartsServices).append(",");
			script.append("chartDimensions: ").append(chartDimensions).append(",");
			
			// Configured resources are added before the chart's own keys, and the linked map keeps
			// that insertion order for the template.
			for(String scriptResource: scriptResources)
			{
				addScriptResource(reqjsConfig, jsonModelUtil, exporterContext, scriptResourceMappings, scriptResource);
			}
			
			List<String> mapScripts = printChart.getScriptResourceKeys();
			if(mapScripts!=null)
			{
				for(String keyScriptResource: mapScripts)
				{
					addScriptResource(reqjsConfig, jsonModelUtil, exporterContext, scriptResourceMappings, keyScriptResource);
				}
			}
			contextMap.put("scriptResourceMappings", scriptResourceMappings);
			
			String globalOptions = null;
			// Only the first standalone chart in an exporter context finds the marker null, so
			// localization is fetched and global options are emitted once; later charts omit
			// globalOptions.
			if (exporterContext.getValue(FIRST_EXPORTER_ITERATION) == null)
			{
				exporterContext.setValue(FIRST_EXPORTER_ITERATION, true);
				contextMap.put("firstExporterIteration", true);
				
				// The provider's output is embedded unescaped as the lang value, so it must be
				// valid JSON.
				String localizationJson = localizationProvider.getLocalizationJson(exporterContext);
				globalOptions = "{\"lang\":" + localizationJson + "}";
			}
			
			String requirejsConfig = JacksonUtil.getInstance(exporterContext.getJasperReportsContext()).getJsonString(reqjsConfig);
			
			script.append("requirejsConfig: ").append(requirejsConfig).append(",");
			// renderTo uses the same Highc_-prefixed name as the id placed in the template context
			// below, so the two match.
			script.append("renderTo: \"").append("Highc_"+configVarName).append("\"");
			
			if (globalOptions != null)
			{
				script.append(", globalOptions: " + globalOptions);
			}
			
			//closing script
			script.append("}");
			
			contextMap.put("configVarScript", script.toString());
			
			//header additions
			Collection<HtmlFontFamily> htmlFontFamilies = printChart.getFontFamilies();
			// Font families used by the chart are registered with the HTML exporter; the cast
			// assumes an AbstractHtmlExporter.
			if(htmlFontFamilies!=null)
			{
				AbstractHtmlExporter<HtmlReportConfiguration, HtmlExporterConfiguration> htmlExporter = 
					(AbstractHtmlExporter<HtmlReportConfiguration, HtmlExporterConfiguration>) exporterContext.getExporterRef();
				for(HtmlFontFamily htmlFontFamily: htmlFontFamilies)
				{
					htmlExporter.addFontFamily(htmlFontFamily);
				}
			}
		}
		else
		{
			throw new JRRuntimeException("Unknown HTML export type "+exportType);
		}  
		
		contextMap.put("id", "Highc_"+configVarName);
		
		// Passed to the template only when the element carries a map data name parameter.
		Object mapdata = element.getParameterValue("_jrhc_mapDataName");
		if(mapdata!=null)
		{
			contextMap.put("_jrhc_mapDataName", mapdata);
		}
		
		return VelocityUtil.processTemplate(template, contextMap);
	}
	
	protected void addScriptResource(ObjectNode reqjsConfig, 
			JacksonJsonModelUtil jsonModelUtil, JRExporterContext exporterContext, Map<String, String> out, String resourceKey)
	{
		if (log.isDebugEnabled())
		{
			log.debug("processing script: " + resourceKey);
		}
		
		// A resource with no resolver result or no location is skipped, adding neither a requirejs
		// entry nor a mapping.
		ScriptResource scriptResource = scriptResourceResolver.resolveScript(exporterContext, resourceKey);
		if (scriptResource == null || scriptResource.getResourceLocation() == null) 
		{
			if (log.isDebugEnabled())
			{
				log.debug("No resource location for " + resourceKey);
			}
			return;
		}
		
		// A location from the resource location resolver takes precedence over the script
		// resource's own location.
		String resourceURL = resourceLocationResolver.getResourceLocation(exporterContext, resourceKey);
		if (resourceURL == null)
		{
			resourceURL = scriptResource.getResourceLocation();
			if (log.isDebugEnabled())
			{
				log.debug("Did not find URL for resource: " + resourceKey + ", using location: " + resourceURL);
			}
		}
		else
		{
			if (log.isDebugEnabled())
			{
				log.debug("Found URL for resource: " + resourceKey + ": " + resourceURL);
			}
		}
		
		// Requirejs-style resources go into the requirejs config and all others become key-to-URL
		// mappings; with a null config, every resource is collected as a mapping.
		if(reqjsConfig!=null && scriptResource instanceof RequirejsScriptResource)
		{
			JacksonJsonModelUtil.setRequirejsConfigForResource(reqjsConfig, jsonModelUtil, (RequirejsScriptResource)scriptResource, resourceURL);
		}
		else
		{
			out.put(resourceKey, resourceURL);
		}
	}
	
	public ResourceLocationResolver getResourceLocationResolver() 
	{
		return resourceLocationResolver;
	}
	
	public void setResourceLocationResolver(ResourceLocationResolver resourceLocationResolver) 
	{
		this.resourceLocationResolver = resourceLocationResolver;
	}
	
	public PrintChartCreator getPrintChartCreator() 
	{
		return printChartCreator;
	}
	
	public void setPrintChartCreator(PrintChartCreator printChartCreator) 
	{
		this.printChartCreator = printChartCreator;
	}

	public List<String> getScriptResources() 
	{
		return scriptResources;
	}

	public void setScriptResources(List<String> scriptResources) 
	{
		this.scriptResources = scriptResources;
	}

	public ScriptResourceResolver getScriptResourceResolver() 
	{
		return scriptResourceResolver;
	}

	public void setScriptResourceResolver(ScriptResourceResolver scriptResourceResolver) 
	{
		this.scriptResourceResolver = scriptResourceResolver;
	}

	public ChartLocalizationProvider getLocalizationProvider()
	{
		return localizationProvider;
	}

	public void setLocalizationProvider(ChartLocalizationProvider localizationProvider)
	{
		this.localizationProvider = localizationProvider;
	}
	
	public ChartImageProducer getChartImageProducer()
	{
		return chartImageProducer;
	}

	public void setChartImageProducer(ChartImageProducer chartImageProducer)
	{
		this.chartImageProducer = chartImageProducer;
	}
	
}
