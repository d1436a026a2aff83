/*
 * Renders a chart element to an SVG string by writing a temporary HTML page and evaluating it in
 * headless Chrome through the JasperReports Chrome BrowserService. getSvg collects the element
 * type, size and encoded XML data into an ordered request map. It resolves each configured script
 * resource key to a location through the ScriptResourceResolver and the ResourceManager, and
 * writes both the script list and the JSON request into a page built from a Velocity template.
 * Subclasses supply only the element type; scriptResources and scriptResourceResolver must be set
 * before getSvg runs.
 */
package com.brirenex.jasperreports.fusion.render;

import com.brirenex.jasperreports.fusion.FusionLocationResolver;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.chrome.BrowserService;
import net.sf.jasperreports.chrome.Chrome;
import net.sf.jasperreports.chrome.ResourceManager;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.util.VelocityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractChromeSvgProducer implements FusionSvgProducer
{
	private static final Log log = LogFactory.getLog(AbstractChromeSvgProducer.class);
	
	private static final String PAGE_TEMPLATE_RESOURCE = "com/brirenex/jasperreports/fusion/render/ChromePage.vm";
	public static final String DEFAULT_DATA_FORMAT = "xml";
	
	/**
	 * Resource keys, resolved in list order into script locations; this must be non-null before
	 * getSvg, because getScripts iterates it directly.
	 */
	private List<String> scriptResources;
	private ScriptResourceResolver scriptResourceResolver;
	private FusionLocationResolver fusionLocationResolver;

	@Override
	public String getSvg(JRExporterContext exporterContext, JRGenericPrintElement element)
	{
		JasperReportsContext jasperReportsContext = exporterContext.getJasperReportsContext();
		Chrome chrome = Chrome.instance(jasperReportsContext);
		
		// When Chrome is disabled, no page is written and null is returned, so callers must handle
		// a missing SVG.
		if (!chrome.isEnabled())
		{
			return null;
		}
		
		// LinkedHashMap keeps insertion order, so the JSON keys come out as elementType,
		// chartWidth, chartHeight, dataFormat, data and then htmlPage.
		Map<String, Object> requestData = new LinkedHashMap<>();
		String elementType = getElementType(element);
		requestData.put("elementType", elementType);
		requestData.put("chartWidth", element.getWidth());
		requestData.put("chartHeight", element.getHeight());
		requestData.put("dataFormat", DEFAULT_DATA_FORMAT);
		
		String dataXml = getDataXml(exporterContext, element);
		requestData.put("data", dataXml);
		
		
		ResourceManager resourceManager = ResourceManager.instance();
		File tempFolder = resourceManager.getTempFolder(jasperReportsContext);
		
		List<String> scripts = getScripts(resourceManager, exporterContext, element);
		
		JacksonUtil jacksonUtil = JacksonUtil.getInstance(jasperReportsContext);

		File htmlFile = null;
		String svgString;
		try
		{
			// createTempFile creates a new file with a name that did not exist before, so
			// concurrent renders each get their own page in the shared temp folder.
			htmlFile = File.createTempFile("jr_fcpage_", ".html", tempFolder);
			// The page's own URI is added before serialization so that the JSON written into the
			// page contains it; moving this after getJsonString would drop it from the request.
			requestData.put("htmlPage", htmlFile.toURI().toString());
			
			String requestString = jacksonUtil.getJsonString(requestData);
			if (log.isTraceEnabled())
			{
				log.trace("sending request:\n" + requestString);
			}
			writeHtmlPage(htmlFile, scripts, requestString);
			
			// The page is loaded by its file URI, renderSVG(requestArgs) is passed to
			// evaluatePromise, and the result is cast to String to become the SVG.
			BrowserService service = chrome.getService();
			svgString = service.evaluateInPage(htmlFile.toURI().toString(), 
					null,
					(page) -> (String) page.evaluatePromise("renderSVG(requestArgs)"));
		}
		catch (IOException e)
		{
			// Only an IOException from creating or writing the page is wrapped here; other
			// failures propagate unchanged, and the finally block still runs.
			throw new JRRuntimeException("Failed to create HTML page in temp folder " + tempFolder, e);
		}
		finally
		{
			// htmlFile stays null only when createTempFile itself failed; otherwise the page is
			// deleted on success and on failure alike, and a failed delete is only logged.
			if (htmlFile != null)
			{
				boolean deleted = htmlFile.delete();
				if (!deleted)
				{
					log.warn("Failed to delete chart temp page " + htmlFile);
				}
			}
		}
		
		if (log.isTraceEnabled())
		{
			log.trace("got SVG:\n" + svgString);
		}

		return svgString;
	}

	protected List<String> getScripts(ResourceManager resourceManager, JRExporterContext exporterContext,
			JRGenericPrintElement element)
	{
		List<String> scripts = new ArrayList<>();
		// Keys that resolve to nothing are dropped, so the result can be shorter than
		// scriptResources; for example, three keys with one unresolved give two locations.
		for (String scriptResource : scriptResources)
		{
			String scriptLocation = getResourceScriptLocation(resourceManager, exporterContext, scriptResource);
			if (scriptLocation != null)
			{
				scripts.add(scriptLocation);
			}
		}
		
		return scripts;
	}

	protected String getResourceScriptLocation(ResourceManager resourceManager, JRExporterContext exporterContext,
			String resourceKey)
	{
		ScriptResource scriptResource = scriptResourceResolver.resolveScript(exporterContext, resourceKey);
		
		// A resolver that knows the key but gives no location is treated the same as an unknown
		// key.
		if (scriptResource == null || scriptResource.getResourceLocation() == null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("No resource location for " + resourceKey);
			}
			
			return null;
		}
		
		String resourceLocation = scriptResource.getResourceLocation();
		return getScriptLocation(resourceManager, exporterContext.getJasperReportsContext(), resourceLocation);
	}
	
	protected String getScriptLocation(ResourceManager resourceManager, JasperReportsContext jasperReportsContext,
			String scriptResource)
	{
		// The ResourceManager turns the classpath resource into a location the page can reference
		// in its script tags.
		String scriptLocation = resourceManager.getResourceLocation(scriptResource, jasperReportsContext);

		if (log.isDebugEnabled())
		{
			log.debug("resource " + scriptResource + " is script " + scriptLocation);
		}
		
		return scriptLocation;
	}

	protected String getDataXml(JRExporterContext exporterContext, JRGenericPrintElement element)
	{
		// The dataXML parameter is cast to String, so a value of another type fails here with a
		// ClassCastException.
		String dataXML = (String) element.getParameterValue("dataXML");
		
		// The encoded text becomes the data entry of the JSON request that is embedded in the
		// page.
		dataXML = FusionUtils.encodeJavaScriptUnicode(dataXML);
		
		return dataXML;
	}

	protected abstract String getElementType(JRGenericPrintElement element);
	
	protected void writeHtmlPage(File chartPageFile, List<String> scripts, String requestString) 
			throws IOException
	{
		Map<String, Object> templateMap = new HashMap<>();
		templateMap.put("scriptResources", scripts);
		templateMap.put("requestString", requestString);
		// The template receives both the script locations and the full request JSON, so the page
		// carries everything renderSVG needs.
		String htmlPage = VelocityUtil.processTemplate(PAGE_TEMPLATE_RESOURCE, templateMap);
		
		// writing page with UTF-8 encoding
		try (Writer writer = 
				new OutputStreamWriter(
						new FileOutputStream(chartPageFile), 
						StandardCharsets.UTF_8))
		{
			// try-with-resources closes the writer even if write throws, so getSvg can still
			// delete the file afterwards.
			writer.write(htmlPage);
		}
		
		if (log.isDebugEnabled())
		{
			log.debug("wrote HTML page to " + chartPageFile);
		}
	}
	
	public List<String> getScriptResources()
	{
		return scriptResources;
	}

	public void setScriptResources(List<String> scriptResources)
	{
		// The list is stored by reference, so later changes to it affect subsequent getSvg calls.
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

	public FusionLocationResolver getFusionLocationResolver()
	{
		return fusionLocationResolver;
	}

	public void setFusionLocationResolver(FusionLocationResolver fusionLocationResolver)
	{
		this.fusionLocationResolver = fusionLocationResolver;
	}

}
