/*
 * Renders a chart print element to an SVG string by sending one JSON request to a PhantomJS
 * process. getChartSvg resolves the main script and chart scripts into the PhantomJS temp folder
 * and writes a temporary HTML page listing the plain scripts and fonts. It then builds the request
 * by hand from the Highcharts config, element size, page URL, a RequireJS config and localization
 * options. RequireJS module resources go into that config instead of the page, and the page file
 * is deleted after the request whether or not it succeeds. The creator, script list, resolver and
 * localization provider set through the setters are dereferenced without null checks, so they must
 * be set before rendering.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.brirenex.jasperreports.highcharts.charts.ChartLocalizationProvider;
import com.brirenex.jasperreports.highcharts.charts.PrintChart;
import com.brirenex.jasperreports.highcharts.charts.PrintChartCreator;
import com.brirenex.jasperreports.util.JacksonJsonModelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.FileHtmlResourceHandler;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.HtmlFontUtil;
import net.sf.jasperreports.engine.export.HtmlResourceHandler;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.util.JRStringUtil;
import net.sf.jasperreports.phantomjs.PhantomJS;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.util.VelocityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JRPhantomChartSvgProducer implements ChartSvgProducer
{
	private static final Log log = LogFactory.getLog(JRPhantomChartSvgProducer.class);
	
	/**
	 * Classpath location of the Velocity template that receives the "scriptResources" list and the
	 * "fontFamilies" map in writeChartPage.
	 */
	private static final String PAGE_TEMPLATE_RESOURCE = "com/brirenex/jasperreports/highcharts/charts/render/PhantomChartPage.vm";
	
	private PrintChartCreator printChartCreator;
	private String mainScript;
	private List<String> scriptResources;
	private ScriptResourceResolver scriptResourceResolver;
	private ChartLocalizationProvider localizationProvider;
	
	/**
	 * Reports PhantomJS's own enabled flag; getChartSvg does not check it itself.
	 */
	public boolean isEnabled()
	{
		return PhantomJS.isEnabled();
	}

	@Override
	public String getChartSvg(JRExporterContext exporterContext, JRGenericPrintElement element) throws JRException
	{
		PrintChart printChart = printChartCreator.getPrintChart(exporterContext, element, true, false);
		
		JacksonJsonModelUtil jsonModelUtil = JacksonJsonModelUtil.getInstance(exporterContext.getJasperReportsContext());
		ObjectNode reqjsConfig = jsonModelUtil.createObjectNode();
		
		PhantomJS phantom = PhantomJS.instance();
		File tempFolder = phantom.getScriptManager().getTempFolder();
		// RequireJS resolves module locations against this base URL, and the module locations
		// written by getResourceScriptName are file names inside this same temp folder.
		jsonModelUtil.setProperty(reqjsConfig, "baseUrl", "file://" + tempFolder.toURI().getPath());
        
		JacksonUtil jacksonUtil = JacksonUtil.getInstance(exporterContext.getJasperReportsContext());
		
		StringBuilder script = new StringBuilder();
		// A null RequireJS config turns off module handling, so the main script is always treated
		// as a plain script name here.
		String mainScriptName = getResourceScriptName(phantom, null, jsonModelUtil, exporterContext, mainScript);
		// Only the script name is escaped; every other value appended below is inserted as raw
		// JSON text, so each must already be valid JSON.
		script.append("{\"script\": \"" + JRStringUtil.escapeJSONString(mainScriptName) + "\", \"data\": {");
		
		// The config script is wrapped in brackets, so a single config object reaches PhantomJS as
		// a one-item list.
		String highchartsServices = "[" + printChart.getHighchartsConfigScript() + "]";
		// For example, a 400 by 300 element gives {"width": 400, "height": 300}.
		String chartDimensions = "{\"width\": " + element.getWidth() + ", \"height\": "  + element.getHeight() + "}";
		
		script.append("\"services\": ").append(highchartsServices).append(",");
		script.append("\"chartDimensions\": ").append(chartDimensions).append(",");
		
		// Configured resources are added before chart-specific keys, so the page loads them in
		// that order; resources that resolve to nothing or to RequireJS modules are left out.
		List<String> scripts = new ArrayList<>();
		for (String scriptResource : scriptResources)
		{
			String tempResourceName = getResourceScriptName(phantom, reqjsConfig, jsonModelUtil, exporterContext, scriptResource);
			if (tempResourceName != null)
			{
				scripts.add(toResourceURL(phantom, tempResourceName));
			}
		}
		
		List<String> scriptResourceKeys = printChart.getScriptResourceKeys();
		if (scriptResourceKeys != null)
		{
			for (String resourceKey : scriptResourceKeys)
			{
				String tempResourceName = getResourceScriptName(phantom, reqjsConfig, jsonModelUtil, exporterContext, resourceKey);
				if (tempResourceName != null)
				{
					scripts.add(toResourceURL(phantom, tempResourceName));
				}
			}
		}
		
		// Maps each font family id to the file URL of that id in the temp folder; the linked map
		// keeps the families in iteration order for the template.
		Map<String, String> fontFamilies = new LinkedHashMap<>();
		
		Collection<HtmlFontFamily> htmlFontFamilies = printChart.getFontFamilies();
		if (htmlFontFamilies != null)
		{
			HtmlFontUtil htmlFontUtil = HtmlFontUtil.getInstance(exporterContext.getJasperReportsContext());
			
			String pathPattern = tempFolder.getName() + "/{0}";
			FileHtmlResourceHandler handler = new FileHtmlResourceHandler(tempFolder, pathPattern);
			for (HtmlFontFamily htmlFontFamily : htmlFontFamilies)
			{
				htmlFontUtil.handleHtmlFont((HtmlResourceHandler) handler, null, (HtmlResourceHandler) handler, htmlFontFamily, false, false);
				String fontId = htmlFontFamily.getId();
				fontFamilies.put(fontId, toResourceURL(phantom, fontId));
			}
		}
		
		File chartPageFile = null;
		String svgString;
		try
		{
			// The page is created in the same temp folder as the scripts, so its file URLs and the
			// RequireJS base URL point to one place.
			chartPageFile = File.createTempFile("jr_hcpage_", ".html", tempFolder);
			writeChartPage(chartPageFile, scripts, fontFamilies);
			script.append("\"htmlPage\": \"").append(chartPageFile.toURI()).append("\",");
			
			String requirejsConfig = jacksonUtil.getJsonString(reqjsConfig);
			script.append("\"requirejsConfig\": ").append(requirejsConfig);
			
			String localizationJson = localizationProvider.getLocalizationJson(exporterContext);
			// The three closing braces end "globalOptions", then "data", then the outer request
			// object opened at the start.
			script.append(",\"globalOptions\": {\"lang\": ").append(localizationJson).append("}}}");
			
			String requestString = script.toString();
			if (log.isTraceEnabled())
			{
				log.trace("sending request: \n" + requestString);
			}
			
			svgString = phantom.runRequest(requestString);
		}
		catch (IOException e)
		{
			// Any IOException from creating or writing the page is rethrown unchecked with the
			// folder named.
			throw new JRRuntimeException("Failed to create chart page in temp folder " + tempFolder, e);
		}
		finally
		{
			// The reference stays null if createTempFile failed, in which case there is nothing to
			// delete.
			if (chartPageFile != null)
			{
				boolean deleted = chartPageFile.delete();
				if (!deleted)
				{
					log.warn("Failed to delete chart temp page " + chartPageFile);
				}
			}
		}
		
		if (log.isTraceEnabled())
		{
			log.trace("got SVG:\n" + svgString);
		}
		return svgString;
	}
	
	/**
	 * Resolves a resource key and returns its script file name in the temp folder, or null when
	 * the resolver gives no location. When a RequireJS config is passed and the resource is a
	 * RequirejsScriptResource, it writes the module entry into that config and also returns null,
	 * so the caller leaves it off the page.
	 */
	protected String getResourceScriptName(PhantomJS phantom, ObjectNode reqjsConfig, JacksonJsonModelUtil jsonModelUtil, JRExporterContext exporterContext, String resourceKey)
	{
		ScriptResource scriptResource = scriptResourceResolver.resolveScript(exporterContext, resourceKey);
		if (scriptResource == null || scriptResource.getResourceLocation() == null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("No resource location for " + resourceKey);
			}
			
			return null;
		}
		
		String resourceLocation = scriptResource.getResourceLocation();
		String scriptName = phantom.getScriptManager().getScriptFilename(resourceLocation);
		
		if (log.isDebugEnabled())
		{
			log.debug("resource " + resourceKey + " at " + resourceLocation
					+ " is script " + scriptName);
		}
		
		if (reqjsConfig != null && scriptResource instanceof RequirejsScriptResource)
		{
			// strip .js
			String moduleLocation = scriptName.substring(0, scriptName.indexOf(".js"));
			JacksonJsonModelUtil.setRequirejsConfigForResource(reqjsConfig, jsonModelUtil, (RequirejsScriptResource)scriptResource, moduleLocation);
			// module scripts are specified in requirejs config, no need to specify them in the page
			return null;
		}
		
		return scriptName;
	}
	
	protected String toResourceURL(PhantomJS phantom, String name)
	{
		// The name is taken as relative to the temp folder, giving a file URL such as one ending
		// in "/hc123.js".
		File resourceFile = new File(phantom.getScriptManager().getTempFolder(), name);
		return resourceFile.toURI().toString();
	}
	
	/**
	 * Renders the template with the given lists and writes it as UTF-8 over the file created by
	 * createTempFile.
	 */
	protected void writeChartPage(
			File chartPageFile,
			List<String> scripts, Map<String, String> fontFamilies
			) throws IOException
	{
		Map<String,Object> templateMap = new HashMap<>();
		templateMap.put("scriptResources", scripts);
		templateMap.put("fontFamilies", fontFamilies);
		
		String htmlPage = VelocityUtil.processTemplate(PAGE_TEMPLATE_RESOURCE, templateMap);
		
		// Closing the writer flushes the page to disk before PhantomJS is asked to load it.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(chartPageFile), StandardCharsets.UTF_8))
		{
			writer.write(htmlPage);
		}
		
		if (log.isDebugEnabled())
		{
			log.debug("wrote chart render HTML page to " + chartPageFile);
		}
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
		// The list is stored as given and iterated on every getChartSvg call.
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

	public String getMainScript()
	{
		return mainScript;
	}

	public void setMainScript(String mainScript)
	{
		// This key is passed to the script resource resolver on every call.
		this.mainScript = mainScript;
	}
}
