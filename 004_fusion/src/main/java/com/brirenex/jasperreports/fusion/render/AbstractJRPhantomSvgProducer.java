/*
 * Renders a chart element to SVG through PhantomJS. A temporary HTML page that references the
 * resolved chart scripts is written first. A JSON request is then sent to PhantomJS: it names the
 * main script and carries the chart data and the page URI, and the reply is returned as the SVG
 * string. Script resource keys pass through the ScriptResourceResolver and then the PhantomJS
 * script manager to become file names, which are turned into file URIs inside the manager's temp
 * folder. Subclasses supply the element type; scriptResources, scriptResourceResolver and
 * mainScript should be set before getSvg.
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

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.phantomjs.PhantomJS;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.util.VelocityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractJRPhantomSvgProducer implements FusionSvgProducer
{
	private static final Log log = LogFactory.getLog(AbstractJRPhantomSvgProducer.class);
	
	private static final String PAGE_TEMPLATE_RESOURCE = "com/brirenex/jasperreports/fusion/render/PhantomPage.vm";
	public static final String DEFAULT_DATA_FORMAT = "xml";
	
	/**
	 * Resource keys for the chart scripts; getScripts iterates this directly, so it must be
	 * non-null.
	 */
	private List<String> scriptResources;
	private ScriptResourceResolver scriptResourceResolver;
	private FusionLocationResolver fusionLocationResolver;
	/**
	 * Resource key of the script PhantomJS runs; its resolved file name becomes the top-level
	 * script entry of the request.
	 */
	private String mainScript;
	/**
	 * Copied into every request as data.debug; it is false unless set.
	 */
	private boolean phantomjsDebugEnabled;

	@Override
	public String getSvg(JRExporterContext exporterContext, JRGenericPrintElement element)
	{
		// When PhantomJS is disabled, nothing is resolved or written and null is returned.
		if (!PhantomJS.isEnabled())
		{
			return null;
		}
		
		PhantomJS phantom = PhantomJS.instance();
		
		Map<String, Object> request = new LinkedHashMap<>();
		// The request has two levels: script and data at the top, with data holding debug,
		// elementType, chartWidth, chartHeight, dataFormat, the XML under its own data key, and
		// finally htmlPage, in insertion order.
		Map<String, Object> requestData = new LinkedHashMap<>();
		// If the main script key does not resolve, this is null and the request is sent with a
		// null script name.
		String mainScriptName = getResourceScriptName(phantom, exporterContext, getMainScript());
		request.put("script", mainScriptName);
		request.put("data", requestData);
		requestData.put("debug", phantomjsDebugEnabled);
		String elementType = getElementType(element);
		requestData.put("elementType", elementType);
		requestData.put("chartWidth", element.getWidth());
		requestData.put("chartHeight", element.getHeight());
		requestData.put("dataFormat", DEFAULT_DATA_FORMAT);
		
		String dataXml = getDataXml(exporterContext, element);
		requestData.put("data", dataXml);
		
		List<String> scripts = getScripts(phantom, exporterContext, element);
		
		File htmlFile = null;
		String svgString;
		try
		{
			// The page goes into the script manager's temp folder, the same folder whose files
			// toResourceURL points at.
			htmlFile = File.createTempFile("jr_fcpage_", ".html", phantom.getScriptManager().getTempFolder());
			// The page holds only script references, so it can be written before htmlPage is known
			// to the request; the request itself reaches PhantomJS separately.
			writeHtmlPage(htmlFile, scripts);
			
			requestData.put("htmlPage", htmlFile.toURI().toString());
			
			JacksonUtil jacksonUtil = JacksonUtil.getInstance(exporterContext.getJasperReportsContext());
			String requestString = jacksonUtil.getJsonString(request);
			if (log.isTraceEnabled())
			{
				log.trace("sending request:\n" + requestString);
			}
			// The JSON request is handed to PhantomJS, and the string it returns is used as the
			// SVG.
			svgString = phantom.runRequest(requestString);
		}
		catch (IOException e)
		{
			// Only an IOException from creating or writing the page is wrapped, naming the temp
			// folder; other exceptions propagate unchanged.
			throw new JRRuntimeException("Failed to create HTML page in temp folder " 
					+ phantom.getScriptManager().getTempFolder(), e);
		}
		finally
		{
			// The page is removed whether the request succeeds or fails; a failed delete is only
			// logged.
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

	protected List<String> getScripts(PhantomJS phantom, JRExporterContext exporterContext,
			JRGenericPrintElement element)
	{
		List<String> scripts = new ArrayList<>();
		for (String scriptResource : scriptResources)
		{
			String scriptName = getResourceScriptName(phantom, exporterContext, scriptResource);
			if (scriptName != null)
			{
				// Each script name becomes a file URI so that the page can load it; unresolved
				// keys are skipped, so the list can be shorter than scriptResources.
				scripts.add(toResourceURL(phantom, scriptName));
			}
		}
		
		return scripts;
	}

	protected String getResourceScriptName(PhantomJS phantom, JRExporterContext exporterContext,
			String resourceKey)
	{
		ScriptResource scriptResource = scriptResourceResolver.resolveScript(exporterContext, resourceKey);
		
		// A null ScriptResource and one with a null location are both treated as unresolved.
		if (scriptResource == null || scriptResource.getResourceLocation() == null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("No resource location for " + resourceKey);
			}
			
			return null;
		}
		
		String resourceLocation = scriptResource.getResourceLocation();
		return getScriptName(phantom, resourceLocation);
	}
	
	protected String getScriptName(PhantomJS phantom, String scriptResource)
	{
		// The script manager maps the resource to a file name, relative to its temp folder, for
		// PhantomJS to load.
		String scriptName = phantom.getScriptManager().getScriptFilename(scriptResource);

		if (log.isDebugEnabled())
		{
			log.debug("resource " + scriptResource + " is script " + scriptName);
		}
		
		return scriptName;
	}

	protected String getDataXml(JRExporterContext exporterContext, JRGenericPrintElement element)
	{
		String dataXML = (String) element.getParameterValue("dataXML");
		// The parameter is cast to String before encoding, so a value of another type fails here
		// with a ClassCastException.
		dataXML = FusionUtils.encodeJavaScriptUnicode(dataXML);
		
		return dataXML;
	}

	protected abstract String getElementType(JRGenericPrintElement element);
	
	protected String toResourceURL(PhantomJS phantom, String name)
	{
		// The name is resolved against the temp folder; for a name of chart.js in folder /tmp/jr,
		// the result is file:/tmp/jr/chart.js.
		File resourceFile = new File(phantom.getScriptManager().getTempFolder(), name);
		
		return resourceFile.toURI().toString();
	}

	protected void writeHtmlPage(File chartPageFile, List<String> scripts) throws IOException
	{
		Map<String, Object> templateMap = new HashMap<>();
		templateMap.put("scriptResources", scripts);
		// Unlike the request, which goes to PhantomJS directly, only the script URIs are passed to
		// the template.
		String htmlPage = VelocityUtil.processTemplate(PAGE_TEMPLATE_RESOURCE, templateMap);
		
		// writing page with UTF-8 encoding
		try (Writer writer = 
				new OutputStreamWriter(
						new FileOutputStream(chartPageFile), 
						StandardCharsets.UTF_8))
		{
			// try-with-resources closes the file even if write throws, so getSvg can still delete
			// it.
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
		// The list is stored by reference; later changes to it affect subsequent getSvg calls.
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

	public String getMainScript()
	{
		return mainScript;
	}

	public void setMainScript(String mainScript)
	{
		this.mainScript = mainScript;
	}

	public boolean getPhantomjsDebugEnabled()
	{
		return phantomjsDebugEnabled;
	}

	public void setPhantomjsDebugEnabled(boolean phantomjsDebugEnabled)
	{
		this.phantomjsDebugEnabled = phantomjsDebugEnabled;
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
