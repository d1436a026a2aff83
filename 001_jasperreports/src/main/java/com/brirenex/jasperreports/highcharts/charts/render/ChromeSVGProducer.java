/*
 * Renders a chart element to an SVG string with a headless Chrome browser. getChartSvg gets the
 * chart model from the print chart creator and builds a JSON request holding the Highcharts
 * config, element size, a RequireJS config and localized options. Script resources are resolved
 * either to plain script locations or to RequireJS module entries, and fonts are made available as
 * CSS through getFontFamilies. The request, scripts and fonts are merged into a Velocity HTML page
 * in a temp file, which Chrome loads and runs renderSVG on before the file is deleted.
 * printChartCreator, scriptResources and localizationProvider must be set before getChartSvg runs,
 * since they are used without null checks.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.brirenex.jasperreports.highcharts.charts.ChartLocalizationProvider;
import com.brirenex.jasperreports.highcharts.charts.PrintChart;
import com.brirenex.jasperreports.highcharts.charts.PrintChartCreator;
import com.brirenex.jasperreports.util.JacksonJsonModelUtil;

import java.io.ByteArrayInputStream;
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

import net.sf.jasperreports.chrome.BrowserService;
import net.sf.jasperreports.chrome.Chrome;
import net.sf.jasperreports.chrome.ResourceManager;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.HtmlFontUtil;
import net.sf.jasperreports.engine.export.HtmlResourceHandler;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.util.ConcurrentMapping;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.util.VelocityUtil;

import org.apache.commons.collections4.map.AbstractReferenceMap;
import org.apache.commons.collections4.map.ReferenceIdentityMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Chart SVG producer that uses Chrome.
 *
 */
public class ChromeSVGProducer implements ChartSvgProducer
{

	private static final Log log = LogFactory.getLog(ChromeSVGProducer.class);
	
	/**
	 * Classpath location of the Velocity template that getChartPage fills with the script list,
	 * the font CSS locations and the request JSON.
	 */
	private static final String PAGE_TEMPLATE_RESOURCE = "com/brirenex/jasperreports/highcharts/charts/render/ChromeChartPage.vm";
	
	private PrintChartCreator printChartCreator;
	/**
	 * Resource keys resolved for every chart, ahead of the chart's own script keys; each goes
	 * through scriptResourceResolver.
	 */
	private List<String> scriptResources;
	private ScriptResourceResolver scriptResourceResolver;
	/*
	 * font families and their respective temporary CSS locations, for downloaded fonts
	 */
	private Map<JasperReportsContext, ConcurrentMapping<String, String, JasperReportsContext>> fontLocations = new ReferenceIdentityMap<JasperReportsContext, ConcurrentMapping<String, String, JasperReportsContext>>(AbstractReferenceMap.ReferenceStrength.WEAK,
			AbstractReferenceMap.ReferenceStrength.HARD);
	/**
	 * Supplies the JSON placed under globalOptions.lang in the render request.
	 */
	private ChartLocalizationProvider localizationProvider;

	/**
	 * Asks the Chrome instance for the exporter's reports context; DefaultChartSvgProducer calls
	 * this before choosing this producer.
	 */
	public boolean isEnabled(JRExporterContext exporterContext)
	{
		Chrome chrome = Chrome.instance(exporterContext.getJasperReportsContext());
		return chrome.isEnabled();
	}
	
	@Override
	public String getChartSvg(JRExporterContext exporterContext,
			JRGenericPrintElement element) throws JRException
	{
		// The chart model supplies the Highcharts config script, the extra script keys and the
		// font families used below.
		PrintChart printChart = printChartCreator.getPrintChart(exporterContext, element, true, false);

		JasperReportsContext jasperReportsContext = exporterContext.getJasperReportsContext();

		JacksonJsonModelUtil jsonModelUtil = JacksonJsonModelUtil.getInstance(jasperReportsContext);
		// Collects RequireJS settings: baseUrl now, plus module paths added by
		// getResourceScriptLocation for RequireJS resources. It is serialized only after both
		// script loops have run.
		ObjectNode reqjsConfig = jsonModelUtil.createObjectNode();
		
		Chrome chrome = Chrome.instance(jasperReportsContext);
		ResourceManager resourceManager = ResourceManager.instance();
		
		File tempFolder = resourceManager.getTempFolder(jasperReportsContext);
		// baseUrl is the temp folder as a file URL, the same folder the chart page file is later
		// created in.
		jsonModelUtil.setProperty(reqjsConfig, "baseUrl", "file://" + tempFolder.toURI().getPath());
		
		JacksonUtil jacksonUtil = JacksonUtil.getInstance(jasperReportsContext);
		
		StringBuilder script = new StringBuilder();
		// The request is assembled as raw JSON text. For example, a 400 by 300 element yields
		// chartDimensions {"width": 400, "height": 300}. The outer object opened here is closed
		// only after the globalOptions entry, so the append order matters.
		String highchartsServices = "[" + printChart.getHighchartsConfigScript() + "]";
		String chartDimensions = "{\"width\": " + element.getWidth() + ", \"height\": " + element.getHeight() + "}";

		script.append("{\"services\": ").append(highchartsServices).append(",");
		script.append("\"chartDimensions\": ").append(chartDimensions).append(",");
		
		//gather JS scripts
		List<String> scripts = new ArrayList<>();
		
		// Configured scripts go first, then the chart's own keys. A null location means either
		// nothing was resolved or the resource was registered as a RequireJS module instead.
		for (String scriptResource : scriptResources)
		{
			String tempResourceLocation = getResourceScriptLocation(resourceManager, reqjsConfig, jsonModelUtil, exporterContext, scriptResource);
			
			if (tempResourceLocation != null)
			{
				scripts.add(tempResourceLocation);
			}
		}
		
		// A chart without extra script keys returns null here, and the loop is skipped.
		List<String> scriptResourceKeys = printChart.getScriptResourceKeys();
		if (scriptResourceKeys != null)
		{
			for (String resourceKey: scriptResourceKeys)
			{
				String tempResourceLocation = getResourceScriptLocation(resourceManager, reqjsConfig, jsonModelUtil, exporterContext, resourceKey);

				if (tempResourceLocation != null)
				{
					scripts.add(tempResourceLocation);
				}
			}
		}

		// Maps each font family id to its CSS location; a family that copyFont cannot find maps to
		// null.
		Map<String, String> fontFamilies = getFontFamilies(jasperReportsContext, resourceManager, printChart);
		File chartPageFile = null;
		String svgString;
		try
		{
			// Serialized only now, so that module entries added while resolving scripts are
			// included.
			String requirejsConfig = jacksonUtil.getJsonString(reqjsConfig);
			
			script.append("\"requirejsConfig\": ").append(requirejsConfig);
			
			String localizationJson = localizationProvider.getLocalizationJson(exporterContext);
			// Appends the lang options and closes both the globalOptions object and the outer
			// request object.
			script.append(",\"globalOptions\": {\"lang\": ").append(localizationJson).append("}}");
			
			String requestString = script.toString();
			
			if (log.isTraceEnabled())
			{
				log.trace("sending request: \n" + requestString);
			}
			
			String chartPage = getChartPage(scripts, fontFamilies, requestString);
			// The page file goes in the same temp folder that baseUrl points at, with the
			// jr_hcpage_ prefix and a .html suffix.
			chartPageFile = File.createTempFile("jr_hcpage_", ".html", tempFolder);
			
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(chartPageFile), StandardCharsets.UTF_8))
			{
				writer.write(chartPage);
			}
			if (log.isDebugEnabled())
			{
				log.debug("wrote chart render HTML page to " + chartPageFile);
			}
			BrowserService service = chrome.getService();
			
			// Chrome opens the page by its file URI and awaits the promise returned by
			// renderSVG(requestArgs), which the template page has to define; the resolved value is
			// taken as the SVG string.
			svgString = service.evaluateInPage(chartPageFile.toURI().toString(), null, page ->
			{
				return (String) page.evaluatePromise("renderSVG(requestArgs)");
			});
		}
		catch (IOException e)
		{
			throw new JRRuntimeException("Failed to create chart page in temp folder " + tempFolder, e);
		}
		finally
		{
			// The page file is removed whether rendering succeeded or failed; a failed delete is
			// only logged.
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
	 * LinkedHashMap keeps the chart's font order in the page. The result is empty when the chart
	 * reports no font families.
	 */
	protected Map<String, String> getFontFamilies(JasperReportsContext jasperReportsContext,
			ResourceManager resourceManager, PrintChart printChart)
	{
		Map<String, String> fontFamilies = new LinkedHashMap<>();
		Collection<HtmlFontFamily> htmlFontFamilies = printChart.getFontFamilies();
		if (htmlFontFamilies != null)
		{
			for(HtmlFontFamily htmlFontFamily : htmlFontFamilies)
			{
				String resourceURL = getFontResourceURL(jasperReportsContext, resourceManager, htmlFontFamily);
				
				fontFamilies.put(htmlFontFamily.getId(), resourceURL);
			}
		}
		return fontFamilies;
	}
	
	/**
	 * Recurses up the SimpleJasperReportsContext parent chain first, so the outermost ancestor
	 * that knows the family wins. Example: context C has parent P, and P has no parent. P is tried
	 * first, through P's cache and copyFont with P; only if that yields null is C's own cache
	 * used.
	 */
	protected String getFontResourceURL(JasperReportsContext jasperReportsContext,
			ResourceManager resourceManager, HtmlFontFamily htmlFontFamily)
	{
		if (jasperReportsContext instanceof SimpleJasperReportsContext)
		{
			/*
			 * we query parent context first, so that fonts get stored at the deepest level possible
			 * and be reused
			 */
			JasperReportsContext parentContext = ((SimpleJasperReportsContext) jasperReportsContext).getParent();
			if (parentContext != null)
			{
				String fontResourceURL = getFontResourceURL(parentContext, resourceManager, htmlFontFamily);
				if (fontResourceURL != null)
				{
					return fontResourceURL;
				}
			}
		}
		
		ConcurrentMapping<String, String, JasperReportsContext> fonts;
		// The map has weak, identity-compared keys, so a context's cache disappears once that
		// context is garbage collected. The lock only covers finding or creating the per-context
		// cache; the font lookup below runs outside it.
		synchronized (fontLocations)
		{
			fonts = fontLocations.get(jasperReportsContext);
			if (fonts == null)
			{
				// On a cache miss for a family id, copyFont is run with the context passed to get.
				fonts = new ConcurrentMapping<>((key, context) -> copyFont(context, resourceManager, key));
				
				fontLocations.put(jasperReportsContext, fonts);
			}
		}
		
		return fonts.get(htmlFontFamily.getId(), jasperReportsContext);
	}

	/**
	 * Example: family id "Arial" gives the resource id "Arial.css".
	 */
	protected String toFontCSSResourceId(String htmlFontFamilyId)
	{
		return htmlFontFamilyId + ".css";
	}

	/**
	 * Returns null when the family is unknown in this context, so getFontResourceURL can fall back
	 * to the child context. Otherwise it writes the family's resources through the resource
	 * manager and returns the location of its CSS.
	 */
	protected String copyFont(JasperReportsContext jasperReportsContext, ResourceManager resourceManager,
			String htmlFontFamilyId)
	{
		HtmlFontFamily htmlFontFamily = HtmlFontFamily.getInstance(jasperReportsContext, htmlFontFamilyId);
		if (htmlFontFamily == null)
		{
			return null;
		}
		
		HtmlResourceHandler resourceHandler = new HtmlResourceHandler()
		{
			// Only the family's own id is renamed to its .css form; all other resource ids are
			// stored and located unchanged.
			private String toResourceName(String id)
			{
				return id.equals(htmlFontFamilyId) ? toFontCSSResourceId(id) : id;
			}

			@Override
			public void handleResource(String id, byte[] data)
			{
				resourceManager.copyDataResource(toResourceName(id), jasperReportsContext,
						new ByteArrayInputStream(data));
			}
			
			@Override
			public String getResourcePath(String id)
			{
				return resourceManager.getDataResourceLocation(toResourceName(id), jasperReportsContext);
			}
		};
		
		HtmlFontUtil htmlFontUtil = HtmlFontUtil.getInstance(jasperReportsContext);
		// The same handler serves as all three resource callbacks, so the CSS and every related
		// resource end up in the resource manager's data area.
		htmlFontUtil.handleHtmlFont(resourceHandler, resourceHandler, resourceHandler, htmlFontFamily, false, false);
		
		String fontResourcePath = resourceHandler.getResourcePath(htmlFontFamilyId);
		return fontResourcePath;
	}

	/**
	 * Returns the script location to load directly, or null when nothing was resolved or the
	 * resource was added to reqjsConfig as a RequireJS module.
	 */
	protected String getResourceScriptLocation(ResourceManager resourceManager, ObjectNode reqjsConfig,
			JacksonJsonModelUtil jsonModelUtil, JRExporterContext exporterContext, String resourceKey)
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
		String scriptName = resourceManager.getResourceLocation(resourceLocation, exporterContext.getJasperReportsContext());
		
		if (log.isDebugEnabled())
		{
			log.debug("resource " + resourceKey + " at " + resourceLocation + " is script " + scriptName);
		}
		
		if (reqjsConfig != null && scriptResource instanceof RequirejsScriptResource)
		{
			// The module path is the location up to the first ".js". For example,
			// "/tmp/jr/highcharts.js" becomes "/tmp/jr/highcharts".
			String moduleLocation = scriptName.substring(0, scriptName.indexOf(".js"));
			JacksonJsonModelUtil.setRequirejsConfigForResource(reqjsConfig, jsonModelUtil,
					(RequirejsScriptResource) scriptResource, moduleLocation);
			return null;
		}
		
		return scriptName;
	}

	/**
	 * The three map keys are the names the template reads: the script list, the font id to CSS
	 * location map and the request JSON.
	 */
	protected String getChartPage(List<String> scripts, Map<String, String> fontFamilies, String requestString) throws IOException
	{
		Map<String, Object> templateMap = new HashMap<>();
		templateMap.put("scriptResources", scripts);
		templateMap.put("fontFamilies", fontFamilies);
		templateMap.put("requestString", requestString);

		String htmlPage = VelocityUtil.processTemplate(PAGE_TEMPLATE_RESOURCE, templateMap);
		return htmlPage;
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

	public void setScriptResourceResolver(
			ScriptResourceResolver scriptResourceResolver)
	{
		this.scriptResourceResolver = scriptResourceResolver;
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
