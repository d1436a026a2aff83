/*
 * Renders a chart to an SVG string by running an external phantomjs process. getChartSvg writes a
 * generated JavaScript file into a temp folder. That file assigns one config variable holding the
 * chart services, the element size, a require.js config and localized lang options. It also copies
 * script resources there through copyResourceToTempFolder, writes font resources, then starts the
 * executable with those file names as arguments and reads back the SVG file it writes. Common
 * scripts are cached across calls in commonScripts and removed only at JVM exit, while per-chart
 * files are listed in cleanableResourcePaths and deleted in the finally block. The creator,
 * resolver, script list, launcher and localization provider must be set before getChartSvg runs.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.brirenex.jasperreports.highcharts.charts.ChartLocalizationProvider;
import com.brirenex.jasperreports.highcharts.charts.PrintChart;
import com.brirenex.jasperreports.highcharts.charts.PrintChartCreator;
import com.brirenex.jasperreports.util.JacksonJsonModelUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.FileHtmlResourceHandler;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.HtmlFontUtil;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.util.JacksonUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Uses a phantomjs script and a highcharts configuration script to produce a svg file.
 *
 */
public class PhantomjsChartSvgProducer implements ChartSvgProducer
{
	private static final Log log = LogFactory.getLog(PhantomjsChartSvgProducer.class);

	/**
	 * Property defining the phantomjs executable path.
	 */
	public static final String PROPERTY_PHANTOMJS_EXECUTABLE_PATH = "com.brirenex.jasperreports.highcharts.phantomjs.executable.path";

	/**
	 * Property defining the timeout interval of a phantomjs executable process (in milliseconds)
	 */
	public static final String PROPERTY_PHANTOMJS_EXECUTABLE_TIMEOUT = "com.brirenex.jasperreports.highcharts.phantomjs.executable.timeout";

	/**
	 * Property defining the location of a temporary folder to be used by phantomjs. Defaults to system temp folder (java.io.tmpdir)
	 */
	public static final String PROPERTY_PHANTOMJS_TEMPDIR_PATH = "com.brirenex.jasperreports.highcharts.phantomjs.tempdir.path";

	private PrintChartCreator printChartCreator;
	private List<String> scriptResources;
	private ScriptResourceResolver scriptResourceResolver;
	private String mainScriptLauncher;
	/**
	 * Maps a resource location to the temp file name it was copied to. Only common scripts are
	 * stored, so a cache hit skips the copy and relies on the earlier file still being in the temp
	 * folder.
	 */
	private ConcurrentHashMap<String, String> commonScripts = new ConcurrentHashMap<String, String>(16, 0.75f, 1);
	private ChartLocalizationProvider localizationProvider;
	
	@Override
	public String getChartSvg(JRExporterContext exporterContext, JRGenericPrintElement element) throws JRException
	{
		PrintChart printChart = printChartCreator.getPrintChart(exporterContext, element, true, false);

		String phantomjsExecutablePath = exporterContext.getJasperReportsContext().getProperty(PROPERTY_PHANTOMJS_EXECUTABLE_PATH);
		
		String svgString = null;
		String configVar = printChart.getHighchartsConfigVarName();
		
		String phantomjsTempFolderPath = exporterContext.getJasperReportsContext().getProperty(PROPERTY_PHANTOMJS_TEMPDIR_PATH);
		// Without the property, the temp folder falls back to the JVM's java.io.tmpdir.
		if (phantomjsTempFolderPath == null)
		{
			phantomjsTempFolderPath = System.getProperty("java.io.tmpdir");
		}
		
		File tempFolder = new File(phantomjsTempFolderPath);
		// A missing folder is not created: the else branch throws a JRRuntimeException instead.
		if (tempFolder.exists())
		{	
			// The base name is the prefix, the current millis and a random int, so concurrent
			// calls get distinct names; the .js script and the .svg output share this base.
			String tempJsFileName = TEMP_RESOURCE_PREFIX+System.currentTimeMillis()+"_"+RANDOM.nextInt(Integer.MAX_VALUE);
			String svgOutFileName = tempJsFileName+".svg";
			String tempFolderPath = tempFolder.getAbsolutePath()+File.separator;
			File tempJs = new File(tempFolderPath+tempJsFileName+".js");
			File svgOutFile = new File(tempFolderPath+svgOutFileName);
			
			List<String> cleanableResourcePaths = new ArrayList<String>();
			
			JacksonJsonModelUtil jsonModelUtil = JacksonJsonModelUtil.getInstance(exporterContext.getJasperReportsContext());
			ObjectNode reqjsConfig = jsonModelUtil.createObjectNode();
			// Points require.js at the temp folder, so the module paths that
			// copyResourceToTempFolder registers resolve as names relative to it.
			jsonModelUtil.setProperty(reqjsConfig, "baseUrl", "file://" + tempFolder.toURI().getPath());
			
			StringBuilder script = new StringBuilder();
			
			// Brackets turn the chart's config script into a JS array literal for the services
			// entry.
			String highchartsServices = "[" + printChart.getHighchartsConfigScript()+"]";
			String chartDimensions = "{width: " + element.getWidth() + ", height: " + element.getHeight() +"}";
			
			// The generated script has the form var X= {services: [...],chartDimensions: {width:
			// W, height: H},requirejsConfig: {...},globalOptions: {lang: ...}}; it is opened here
			// and closed on the append after the localization JSON, so the append order must stay
			// as is.
			script.append("var ").append(configVar).append("= {services: ").append(highchartsServices).append(",");
			script.append("chartDimensions: ").append(chartDimensions).append(",");
			
			StringBuilder scripts = new StringBuilder();
			// Configured scripts are copied as common, cached ones. Require.js resources return
			// null and go into reqjsConfig instead of the -scriptResources list.
			for (String scriptResource : scriptResources)
			{
				String tempResourceName = copyResourceToTempFolder(reqjsConfig, jsonModelUtil, exporterContext, scriptResource, tempFolderPath, cleanableResourcePaths, true);
				if (tempResourceName != null)
				{
					scripts.append(tempResourceName).append(";");
				}
			}

			// Chart-specific scripts are not cached; their copies go into cleanableResourcePaths
			// and are deleted after this call.
			List<String> scriptResourceKeys = printChart.getScriptResourceKeys();
			if (scriptResourceKeys != null)
			{
				for (String resourceKey : scriptResourceKeys)
				{
					String tempResourceName = copyResourceToTempFolder(reqjsConfig, jsonModelUtil, exporterContext, resourceKey, tempFolderPath, cleanableResourcePaths, false);
					if (tempResourceName != null)
					{
						scripts.append(tempResourceName).append(";");
					}
				}
			}
			
			StringBuilder fontFamilies = new StringBuilder();

			Collection<HtmlFontFamily> htmlFontFamilies = printChart.getFontFamilies();
			if (htmlFontFamilies != null)
			{
				HtmlFontUtil htmlFontUtil = HtmlFontUtil.getInstance(exporterContext.getJasperReportsContext());

				// Font resources are written through a FileHtmlResourceHandler on the temp folder,
				// and only each family's id is passed on to phantomjs.
				String pathPattern = tempFolder.getName()+"/{0}";
				FileHtmlResourceHandler handler = new FileHtmlResourceHandler(tempFolder, pathPattern);
				
				for (HtmlFontFamily htmlFontFamily : htmlFontFamilies)
				{
					htmlFontUtil.handleHtmlFont(handler, null, handler, htmlFontFamily, false, false);
					fontFamilies.append(htmlFontFamily.getId()).append(";");
				}
			}

			// Serialized only now, after every copyResourceToTempFolder call has had the chance to
			// add module paths to reqjsConfig.
			String requirejsConfig = JacksonUtil.getInstance(exporterContext.getJasperReportsContext()).getJsonString(reqjsConfig);
			script.append("requirejsConfig: ").append(requirejsConfig);

			String localizationJson = localizationProvider.getLocalizationJson(exporterContext);
			script.append(",globalOptions: {lang: ").append(localizationJson).append("}};");

			try 
			{
				// If a file of this name already exists, nothing runs and the method returns null.
				if (tempJs.createNewFile())
				{
					// Both files are registered before the process starts, so the finally block
					// deletes them even when rendering fails.
					cleanableResourcePaths.add(tempJs.getAbsolutePath());
					cleanableResourcePaths.add(svgOutFile.getAbsolutePath());
					
					// Passing a null reqjsConfig makes the launcher come back as a plain file name
					// even if it resolves to a require.js resource.
					String mainScriptTempName = copyResourceToTempFolder(null, null, exporterContext, getMainScriptLauncher(), tempFolderPath, cleanableResourcePaths, true);
					
					OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(tempJs), "UTF-8");
					
					if (log.isDebugEnabled())
					{
						log.debug("writing script: \n"+script.toString()+"\nto file: "+tempJs.getAbsolutePath());
					}
					try
					{
						fw.write(script.toString());
					}
					finally
					{
						fw.close();
					}
							
					if (log.isDebugEnabled())
					{
						log.debug("Executing phantomjs command: " + phantomjsExecutablePath + " " + mainScriptTempName + " -scriptResources \"" + scripts.substring(0, scripts.lastIndexOf(";")) + "\"" +
								(fontFamilies.length() > 0 ? " -fontFamilies \""+ fontFamilies.substring(0, fontFamilies.lastIndexOf(";")) + "\"" : "") +
								" -scriptFile "+tempJs.getName() + " -highchartsConfigVar " + configVar + " -outfile " + svgOutFileName);
					}
					
					// The trailing separator is cut off, so "a.js;b.js;" becomes "a.js;b.js". With
					// no font families, -fontFamilies gets an empty string argument.
					ProcessBuilder pb = new ProcessBuilder(phantomjsExecutablePath, mainScriptTempName, "-scriptResources", scripts.substring(0, scripts.lastIndexOf(";")),
							"-fontFamilies", fontFamilies.length() > 0 ? fontFamilies.substring(0, fontFamilies.lastIndexOf(";")) : "",
							"-scriptFile", tempJs.getName(), "-highchartsConfigVar", configVar, "-outfile", svgOutFileName);
					// Running inside the temp folder lets the bare file names passed as arguments
					// resolve.
					pb.directory(tempFolder);
					// Merging stderr into stdout lets the single logging thread drain all output,
					// so a full, unread pipe cannot stall the process.
					pb.redirectErrorStream(true);
					
					final Process phantomjsProcess = pb.start();

					final StringBuilder processOutput = new StringBuilder();
					
					String timeoutProperty = exporterContext.getJasperReportsContext().getProperty(PROPERTY_PHANTOMJS_EXECUTABLE_TIMEOUT);
					
					final int phantomjsTimeout;
					if (timeoutProperty != null)
					{
						phantomjsTimeout = Integer.parseInt(timeoutProperty);
					}
					else
					{
						// Default timeout of 7000 ms when the property is absent.
						phantomjsTimeout = 7000;
					}
					
					// Collects the process output line by line until the stream ends, for the
					// debug log and the failure message.
					Thread loggingThread = new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							BufferedReader br = null;
							try
							{
								br = new BufferedReader(new InputStreamReader(phantomjsProcess.getInputStream()));
								
								String line = null;
								while ((line = br.readLine()) != null)
								{
									processOutput.append(line).append("\n");
								}
								
								if (log.isDebugEnabled())
								{
									log.debug("Phantomjs process output:\n"+processOutput.toString());
								}
							}
							catch (IOException e)
							{
								if (log.isDebugEnabled())
								{
									log.debug(e.getMessage());
								}
							}
							finally
							{
								if (br != null)
								{
									try 
									{
										br.close();
									}
									catch (IOException e)
									{
										if (log.isWarnEnabled())
										{
											log.warn("Failed to close phantomjs process' inputstream", e);
										}
									}
								}
							}
						}
					});
					// A watchdog thread sleeps for the timeout, then asks for the exit value.
					// exitValue throws IllegalThreadStateException while the process is still
					// running, and in that case the process is destroyed. This thread is never
					// joined, so getChartSvg may return before it wakes.
					Thread interruptingThread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try 
							{
								Thread.sleep(phantomjsTimeout);
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							try
							{
								int exitValue  = phantomjsProcess.exitValue();
								if (log.isDebugEnabled())
								{
									log.debug("Phantomjs monitoring thread - exit value: " + exitValue);
								}
							}
							catch (IllegalThreadStateException e)
							{
								if (log.isDebugEnabled())
								{
									log.debug("Phantomjs monitoring thread - destroying phantomjs process");
								}
								phantomjsProcess.destroy();
							}
						}
					});
					
					loggingThread.start();
					interruptingThread.start();
					// waitFor returns on a normal exit or after the watchdog destroys the process.
					// Joining the logging thread afterwards makes sure processOutput is complete
					// before it goes into an exception message.
					phantomjsProcess.waitFor();
					loggingThread.join();

					// A non-zero exit throws with the captured output, and the SVG file is not
					// read.
					if (phantomjsProcess.exitValue() != 0)
					{
						throw new JRRuntimeException("Phantomjs process did not end properly; exit value: " + phantomjsProcess.exitValue() + (processOutput.length() > 0 ? "; phantomjs output:\n<PhantomjsOut>\n" + processOutput + "</PhantomjsOut>\n" : "."));
					}

					// If phantomjs exits with 0 but writes no file, svgString stays null and null
					// is returned.
					if (svgOutFile.exists())
					{
						Scanner svgScanner = new Scanner(svgOutFile, "UTF-8");
						try
						{
							// The \Z delimiter makes the whole file a single token, so next()
							// returns the entire SVG text.
							svgString = svgScanner.useDelimiter("\\Z").next();
						}
						finally
						{
							svgScanner.close();
						}
					}
				}
			}
			catch (IOException e)
			{
				throw new JRRuntimeException(e);
			}
			catch (InterruptedException e) 
			{
				throw new JRRuntimeException(e);
			}
			finally
			{
				// Only per-call files are listed here, so the cached common scripts survive for
				// later calls. Files that are not writable are skipped.
				for (String cleanableResourcePath : cleanableResourcePaths)
				{
					File toDelete = new File(cleanableResourcePath);
					if (toDelete.canWrite())
					{
						if (log.isDebugEnabled())
						{
							log.debug("Cleaning up resource: "+toDelete.getAbsolutePath());
						}
						toDelete.delete();
					}
				}
			}
		}
		else
		{
			throw new JRRuntimeException("Temp folder '"+tempFolder.getAbsolutePath() +"' does not exist!");
		}
		
		return svgString;
	}

	/**
	 * Resolves resourceKey and copies the script line by line, as UTF-8, into the temp folder
	 * unless it is already cached. It returns the temp file name, or null when the key has no
	 * location or when it is a require.js resource that was registered in reqjsConfig instead.
	 */
	protected String copyResourceToTempFolder(ObjectNode reqjsConfig, JacksonJsonModelUtil jsonModelUtil, 
			JRExporterContext exporterContext, String resourceKey, String tempFolderPath, List<String> cleanableResourcePaths, boolean isCommonScript)
	{
		ScriptResource scriptResource = this.scriptResourceResolver.resolveScript(exporterContext, resourceKey);

		if (scriptResource != null && scriptResource.getResourceLocation() != null)
		{
			String resourceLocation = scriptResource.getResourceLocation();
			
			// The lookup applies to every resource, but only common scripts are ever stored, so a
			// chart-specific script gets a fresh copy on each call.
			String tempResourceName = commonScripts.get(resourceLocation);
			
			if (tempResourceName == null)
			{
				// For a location ending in "/highcharts.js", this yields a name such as
				// jasperreports_highcharts_123_highcharts.js.
				tempResourceName = TEMP_RESOURCE_PREFIX+RANDOM.nextInt(Integer.MAX_VALUE)+"_"+getResourceName(resourceLocation);
				
				BufferedReader br = null;
				try
				{
					br = new BufferedReader(new InputStreamReader(JRLoader.getLocationInputStream(scriptResource.getResourceLocation()), "UTF-8"));
					
					File tempFile = new File(tempFolderPath+tempResourceName);
		
					if (log.isDebugEnabled())
					{
						log.debug("creating temp file: "+ tempFile.getAbsolutePath() + " for "+resourceKey+" at "+resourceLocation);
					}
					
					try 
					{
						// If createNewFile returns false, nothing is written, cached or
						// registered, yet the name is still returned.
						if (tempFile.createNewFile())
						{
							PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
							
							try
							{
								String line = null;
								// readLine followed by println rewrites line endings with the
								// platform separator.
								while ( (line = br.readLine()) != null)
								{
									pw.println(line);
								}
								pw.flush();
							}
							finally
							{
								pw.close();
							}
							
							if (isCommonScript)
							{
								commonScripts.put(resourceLocation, tempResourceName);
								// Cached files outlive each call, so they are removed only at JVM
								// exit.
								tempFile.deleteOnExit();
							}
							else
							{
								cleanableResourcePaths.add(tempFolderPath+tempResourceName);
							}
						}
					} 
					catch (IOException e) 
					{
						throw new JRRuntimeException(e);
					}
				}
				catch (IOException e)
				{
					throw new JRRuntimeException("failed to load resource " + resourceKey, e);
				}
				catch (JRException e) 
				{
					throw new JRRuntimeException("failed to load resource " + resourceKey, e);
				}
				finally
				{
					if (br != null)
					{
						try
						{
							br.close();
						} 
						catch (IOException e)
						{
							if (log.isWarnEnabled())
							{
								log.warn("failed to close input stream for resource " + resourceKey, e);
							}
						}
					}
				}
			}
			else
			{
				if (log.isDebugEnabled())
				{
					log.debug("serving cached tempResourceName: "+ tempResourceName +" for "+resourceLocation);
				}
			}

			if (reqjsConfig != null && scriptResource instanceof RequirejsScriptResource)
			{
				// Module location is the name up to ".js", e.g.
				// jasperreports_highcharts_123_foo.js becomes jasperreports_highcharts_123_foo,
				// resolved against baseUrl.
				String moduleLocation = tempResourceName.substring(0, tempResourceName.indexOf(".js"));
				JacksonJsonModelUtil.setRequirejsConfigForResource(reqjsConfig, jsonModelUtil, (RequirejsScriptResource) scriptResource, moduleLocation);
				return null;
			}
			
			return tempResourceName;
		}
		else
		{
			if (log.isDebugEnabled())
			{
				log.debug("No resource location for " + resourceKey);
			}
			return null;
		}
	}

	private static final String TEMP_RESOURCE_PREFIX = "jasperreports_highcharts_";
	/**
	 * Per-instance generator shared by the temp JS file names and the copied resource names.
	 */
	private final Random RANDOM = new Random();
	
	/**
	 * Returns the part after the last '/' or platform separator. For example, "scripts/lib/foo.js"
	 * gives "foo.js", and a location with neither separator is returned unchanged.
	 */
	protected String getResourceName(String resourceLocation)
	{
		int slashIndex = resourceLocation.lastIndexOf('/');
		int separatorIndex = resourceLocation.lastIndexOf(File.separator);
		
		int nameIndex = Math.max(slashIndex, separatorIndex);
		
		return nameIndex >= 0 ? resourceLocation.substring(nameIndex+1) : resourceLocation;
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

	public String getMainScriptLauncher()
	{
		return mainScriptLauncher;
	}

	public void setMainScriptLauncher(String mainScriptLauncher)
	{
		this.mainScriptLauncher = mainScriptLauncher;
	}

	public ChartLocalizationProvider getLocalizationProvider()
	{
		return localizationProvider;
	}

	public void setLocalizationProvider(ChartLocalizationProvider localizationProvider)
	{
		this.localizationProvider = localizationProvider;
	}
}
