/*
 * Renders a fusion element to SVG by running an external Phantomjs executable that is configured
 * through JasperReports context properties. getSvg writes a small data script and copies the
 * launcher and script resources into a temp folder through prepareScripts and
 * copyResourceToTempFolder. It then starts Phantomjs with arguments naming those files and the
 * element type supplied by the subclass. A reader thread collects the process output, a watchdog
 * thread kills the process after a timeout, and the SVG file the process writes is read back.
 * Copied scripts are cached per location and shared between calls, while the per-call data script
 * and SVG file are deleted in a finally block.
 */
package com.brirenex.jasperreports.fusion.render;

import com.brirenex.jasperreports.fusion.FusionLocationResolver;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The abstract class for those producers that use "external" Phantomjs
 * executable to get the SVG.
 * 
 *
 */
public abstract class AbstractPhantomjsSvgProducer implements FusionSvgProducer {
	private static final Log log = LogFactory.getLog(AbstractPhantomjsSvgProducer.class);
	
	/**
	 * The existence of this property indicates that the it can be possible 
	 * to use the Phantomjs executable to obtain the SVG
	 */
	public static final String PROPERTY_PHANTOMJS_EXECUTABLE_PATH = "com.brirenex.jasperreports.fusion.phantomjs.executable.path";
	
	/**
	 * The timeout value (optional)to let the Phantomjs executable to produce the output
	 */
	public static final String PROPERTY_PHANTOMJS_EXECUTABLE_TIMEOUT = "com.brirenex.jasperreports.fusion.phantomjs.executable.timeout";
	
	
	/**
	 * The directory to be used for writing temporary files and SVG output
	 */
	public static final String PROPERTY_PHANTOMJS_TEMPDIR_PATH = "com.brirenex.jasperreports.fusion.phantomjs.tempdir.path";
	
	/**
	 * The default value for the fusionxml data format
	 */
	public static final String DEFAULT_DATA_FORMAT = "xml"; 
	
	/**
	 * Resource keys that prepareScripts resolves and copies in list order; it must be set before
	 * getSvg runs, because the loop iterates it without a null check.
	 */
	private List<String> scriptResources;
	/**
	 * Turns a resource key into a location; it is used for the launcher key and for each entry of
	 * scriptResources.
	 */
	private ScriptResourceResolver scriptResourceResolver;
	private FusionLocationResolver fusionLocationResolver;
	
	/**
	 * Resource key of the launcher script; the name of its temp copy becomes the first argument
	 * after the executable.
	 */
	private String mainScriptLauncher;
	
	/**
	 * Passed to the process as the -debug argument, as "true" or "false".
	 */
	private boolean phantomjsDebugEnabled;
	
	/**
	 * Maps a resource location to its temp file name, so a common script is copied once per JVM
	 * and then reused; those files are removed on JVM exit, not after each render.
	 */
	private ConcurrentHashMap<String, String> commonScripts = new ConcurrentHashMap<String, String>(16, 0.75f, 1);
	
	/**
	 * The resource name to prefix the temporary resources (js, svg) with
	 */
	private static final String TEMP_RESOURCE_PREFIX = "jasperreports_fusion_";
	
	/**
	 * Supplies the random numbers in temp file names, so names made in the same millisecond still
	 * differ.
	 */
	private final Random RANDOM = new Random();
	
	@Override
	public String getSvg(JRExporterContext exporterContext,
			JRGenericPrintElement element) throws JRException {
		
		// Without the executable path property this producer returns null at once, and no file or
		// process is touched.
		String phantomjsExecutablePath = exporterContext.getJasperReportsContext().getProperty(PROPERTY_PHANTOMJS_EXECUTABLE_PATH);
		if (phantomjsExecutablePath == null) {
			return null;
		}
		
		// Variable the data script defines; the same name is passed as -modelVar, which ties the
		// script file to that argument.
		String modelVar = "fusionXMLString";
		String svgString = null;
		
		StringBuilder script = new StringBuilder();
		
		// Produces a one-line script of the form var fusionXMLString = "..."; with the encoded
		// data inside the string literal.
		script.append("var ").append(modelVar).append(" = \"").append(getDataXml(exporterContext,element)).append("\";");
		
		// If no temp folder is configured, the JVM's java.io.tmpdir is used.
		String phantomjsTempFolderPath = exporterContext.getJasperReportsContext().getProperty(PROPERTY_PHANTOMJS_TEMPDIR_PATH);
		if (phantomjsTempFolderPath == null) {
			phantomjsTempFolderPath = System.getProperty("java.io.tmpdir");
		}

		File tempFolder = new File(phantomjsTempFolderPath);
		// Only existence is checked; a missing folder throws before any file is created.
		if (!tempFolder.exists()) {
			throw new JRRuntimeException("Temp folder '" + tempFolder.getAbsolutePath() + "' does not exist!");
		}

		// Gives a stem such as jasperreports_fusion_<millis>_<n>; the .js data script and the .svg
		// output share it.
		String tempJsFileName = TEMP_RESOURCE_PREFIX + System.currentTimeMillis() + "_" + RANDOM.nextInt(Integer.MAX_VALUE);
		String svgOutFileName = tempJsFileName + ".svg";
		// The separator is appended here because file names are concatenated directly onto this
		// path.
		String tempFolderPath = tempFolder.getAbsolutePath() + File.separator;

		File tempJs = new File(tempFolderPath + tempJsFileName + ".js");
		File svgOutFile = new File(tempFolderPath + svgOutFileName);
		
		// With the calls made in this class, only the data script and the SVG output land here,
		// because scripts are copied as common scripts and are cached instead.
		List<String> cleanableResourcePaths = new ArrayList<String>();
		
		// Runs before the try block, so a failure while copying script resources skips the cleanup
		// in finally.
		StringBuilder scripts = prepareScripts(exporterContext, element, tempFolderPath, cleanableResourcePaths);
		
		try
		{
			// If a file with this name already exists, nothing is run and the method returns null.
			if (tempJs.createNewFile()) {
				// Both paths are registered before the process starts, so they are deleted even if
				// it fails or writes no SVG.
				cleanableResourcePaths.add(tempJs.getAbsolutePath());
				cleanableResourcePaths.add(svgOutFile.getAbsolutePath());
				// The launcher is copied as a common script, so later calls reuse the cached copy.
				String mainScriptTempName = copyClasspathResourceToTempFolder(exporterContext, getMainScriptLauncher(), tempFolderPath, cleanableResourcePaths, true);
				FileWriter fw = new FileWriter(tempJs);
				try {
					if (log.isDebugEnabled()) {
						log.debug("writing script: \n" + script.toString() + "\nto file: " + tempJs.getAbsolutePath());
					}
					fw.write(script.toString());
				} finally {
					fw.close();
				}
				
				if (log.isDebugEnabled()) {
					log.debug(new StringBuilder().append("Executing phantomjs command: ")
							.append(phantomjsExecutablePath).append(" ")
							.append(mainScriptTempName).append(" -scriptResources ")
							.append("\"").append(scripts.substring(0, scripts.lastIndexOf(";"))).append("\"")
							.append(" -scriptFile ").append(tempJs.getName())
							.append(" -elementType ").append(getElementType(element))
							.append(" -chartWidth ").append(element.getWidth())
							.append(" -chartHeight ").append(element.getHeight())
							.append(" -dataFormat ").append(DEFAULT_DATA_FORMAT)
							.append(" -modelVar ").append(modelVar)
							.append(" -outfile ").append(svgOutFileName).append(" -debug ")
							.append(phantomjsDebugEnabled).toString());
				}
				
				// The command is the executable, then the launcher, then name/value pairs. The
				// -scriptResources value drops the trailing ';', so "a.js;b.js;" becomes
				// "a.js;b.js". At least one script must have resolved, because with none
				// lastIndexOf gives -1 and substring throws. File arguments are bare names that
				// resolve against the working directory set below.
				final ProcessBuilder pb = new ProcessBuilder(phantomjsExecutablePath, 
						mainScriptTempName,
						"-scriptResources",scripts.substring(0, scripts.lastIndexOf(";")),
						"-scriptFile",tempJs.getName(),
						"-elementType",getElementType(element),
						"-chartWidth",String.valueOf(element.getWidth()),
						"-chartHeight",String.valueOf(element.getHeight()),
						"-dataFormat",DEFAULT_DATA_FORMAT,
						"-modelVar",modelVar,
						"-debug",String.valueOf(phantomjsDebugEnabled),
						"-outfile",svgOutFileName);
				// Sets the temp folder as the working directory, so the bare file names in the
				// arguments refer to files in it.
				pb.directory(tempFolder);
				// Merges stderr into stdout, so the single reader thread drains everything and all
				// of it can appear in the failure message.
				pb.redirectErrorStream(true);
				final Process phantomjsProcess = pb.start();
				final StringBuilder processOutput = new StringBuilder();
				int phantomjsTimeout;
				// Timeout in milliseconds, 3000 by default; a non-numeric property makes parseInt
				// throw NumberFormatException.
				String timeoutProperty = exporterContext.getJasperReportsContext().getProperty(PROPERTY_PHANTOMJS_EXECUTABLE_TIMEOUT);
				if (timeoutProperty != null) {
					phantomjsTimeout = Integer.parseInt(timeoutProperty);
				} else {
					phantomjsTimeout = 3000;
				}
				// Reads the merged output until end of stream so the process does not stall on a
				// full pipe, and keeps the text for logging and for the error message.
				Thread loggingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						BufferedReader br = null;
						try {
							br = new BufferedReader(new InputStreamReader(phantomjsProcess.getInputStream()));
							String line = null;
							while ((line = br.readLine()) != null) {
								processOutput.append(line).append("\n");
							}
							if (log.isDebugEnabled()) {
								log.debug("Phantomjs process output:\n" + processOutput.toString());
							}
						} catch (IOException ioex) {
							if (log.isDebugEnabled()) {
								log.debug(ioex.getMessage());
							}
						} finally {
							if (br != null) {
								try {
									br.close();
								} catch (IOException e) {
									if (log.isWarnEnabled()) {
										log.warn("Failed to close phantomjs process' inputstream", e);
									}
								}
							}
						}
					}
				});

				// Sleeps for the timeout, then calls exitValue, which throws
				// IllegalThreadStateException while the process still runs; that exception is what
				// triggers destroy. This thread is not joined, so it keeps sleeping after a fast
				// render.
				Thread interruptingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(phantomjsTimeout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							int exitValue = phantomjsProcess.exitValue();
							if (log.isDebugEnabled()) {
								log.debug("Phantomjs monitoring thread - exit value: " + exitValue);
							}
						} catch (IllegalThreadStateException itse) {
							if (log.isDebugEnabled()) {
								log.debug("Phantomjs monitoring thread - destroying phantomjs process");
							}
							phantomjsProcess.destroy();
						}
					}
				});
				loggingThread.start();
				interruptingThread.start();
				// waitFor returns when the process ends by itself or is destroyed; the join
				// afterwards makes sure processOutput is complete before it is read.
				phantomjsProcess.waitFor();
				loggingThread.join();
				
				// A nonzero exit is reported together with the collected output, or with a plain
				// period when there was none.
				if (phantomjsProcess.exitValue() != 0) {
					throw new JRRuntimeException("Phantomjs process did not end properly; exit value: " + phantomjsProcess.exitValue() + (processOutput.length() > 0 ? "; phantomjs output:\n<PhantomjsOut>\n" + processOutput + "</PhantomjsOut>\n" : "."));
				}
			
				// A zero exit that wrote no output file leaves svgString null.
				if (svgOutFile.exists()) {
					Scanner scanner = new Scanner(svgOutFile);
					try {
						// The \Z delimiter makes next() return the whole file content as one
						// token.
						svgString = scanner.useDelimiter("\\Z").next();
					} finally {
						scanner.close();
					}
				}
			}
		} catch (IOException e) {
			throw new JRRuntimeException(e);
		}catch(InterruptedException ie){
			throw new JRRuntimeException(ie);
		}finally{
			//cleanup
			for (String cleanableResourcePath : cleanableResourcePaths) {
				File toDelete = new File(cleanableResourcePath);
				// canWrite is false for a file that does not exist, so missing paths are skipped;
				// the result of delete is ignored.
				if (toDelete.canWrite()) {
					if (log.isDebugEnabled()) {
						log.debug("Cleaning up resource: " + toDelete.getAbsolutePath());
					}
					toDelete.delete();
				}
			}
		}
		
		return svgString;
	}
	
	/**
	 * Prepares javascript resources required to render the chart
	 * and copies them to the temporary directory
	 *  
	 * @param exporterContext
	 * @param element
	 * @param tempFolderPath the temporary folder path
	 * @param cleanableResourcePaths resources created during this process
	 * that should be cleaned up at the end
	 * @return the temporary script names, each followed by ';'
	 */
	protected StringBuilder prepareScripts(JRExporterContext exporterContext,
			JRGenericPrintElement element, String tempFolderPath,
			List<String> cleanableResourcePaths) {
		// Keys that resolve to no location are skipped, so keys giving a.js, nothing and b.js
		// yield "a.js;b.js;" (with their temp names).
		StringBuilder scripts = new StringBuilder();
		for (String scriptResource : scriptResources) {
			String tempResourceName = copyClasspathResourceToTempFolder(exporterContext, scriptResource, tempFolderPath, cleanableResourcePaths, true);
			if (tempResourceName != null) {
				scripts.append(tempResourceName).append(";");
			}
		}
		return scripts;
	}

	protected String copyClasspathResourceToTempFolder(
			JRExporterContext exporterContext, String resourceKey, String tempFolderPath,
			List<String> cleanableResourcePaths, boolean isCommonScript) {
		// Returns null when the resolver gives no resource or a resource without a location;
		// prepareScripts skips such entries.
		ScriptResource scriptResource = scriptResourceResolver.resolveScript(exporterContext, resourceKey);
		if(scriptResource != null && scriptResource.getResourceLocation() != null){
			return copyResourceToTempFolder(scriptResource.getResourceLocation(), tempFolderPath, cleanableResourcePaths, isCommonScript);
		}
		if (log.isDebugEnabled()) {
			log.debug("No resource location for " + resourceKey);
		}
		return null;
	}
	
	/**
	 * Copies the content of the specified resource to the temporary folder
	 * and returns the name of the temporary resource. If a common script
	 * from the same location was already copied then only the cached
	 * temporary resource name is returned.
	 * If the isCommonScript flag is set to true then the temp resource
	 * is cached and deleted on JVM exit instead of being cleaned up
	 * at the end of rendering
	 * 
	 * @param resourceLocation
	 * @param tempFolderPath
	 * @param cleanableResourcePaths
	 * @param isCommonScript
	 * @return the temporary resource name
	 */
	protected String copyResourceToTempFolder(String resourceLocation,
			String tempFolderPath, List<String> cleanableResourcePaths, boolean isCommonScript) {
		// A cache hit returns the earlier temp name without checking that the file is still on
		// disk.
		String tempResourceName = commonScripts.get(resourceLocation);
		if (tempResourceName == null) {
			// For a location ending in /fusioncharts.js this gives
			// jasperreports_fusion_<n>_fusioncharts.js.
			tempResourceName = TEMP_RESOURCE_PREFIX + RANDOM.nextInt(Integer.MAX_VALUE) + "_" + getResourceName(resourceLocation);
			BufferedReader br = null;
			try {
				// The resource is read as UTF-8. It is written back with the platform default
				// charset, and println ends each line with the platform line separator.
				br = new BufferedReader(new InputStreamReader(JRLoader.getLocationInputStream(resourceLocation), "UTF-8") );
				
				File tempFile = new File(tempFolderPath + tempResourceName); 
				if (log.isDebugEnabled()) {
					log.debug("creating temp file: " + tempFile.getAbsolutePath() + " for " + resourceLocation);
				}
				try {
					// If the name is already taken, nothing is written, cached or registered, yet
					// the name is still returned.
					if (tempFile.createNewFile()) {
						PrintWriter pw = new PrintWriter(new FileWriter(tempFile));
						try {
							String line = null;
							while ((line = br.readLine()) != null) {
								pw.println(line);
							}
							
							pw.flush();
						} finally {
							pw.close();
						}
						
						// Common scripts are cached and deleted on JVM exit; other copies join the
						// per-call cleanup list.
						if (isCommonScript) {
							commonScripts.put(resourceLocation, tempResourceName);
							tempFile.deleteOnExit();
						} else {
							cleanableResourcePaths.add(tempFolderPath + tempResourceName);
						}
					}
				} catch (IOException e) {
					throw new JRRuntimeException(e);
				}
			} catch (IOException e) {
				throw new JRRuntimeException("failed to load resource " + resourceLocation, e);
			} catch (JRException e) {
				throw new JRRuntimeException("failed to load resource " + resourceLocation, e);
			} finally {
				// The reader is closed on every path; a failure to close is only logged.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						if (log.isWarnEnabled()) {
							log.warn("failed to close input stream for resource " + resourceLocation, e);
						}
					}
				}
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("serving cached tempResourceName: " + tempResourceName + " for " + resourceLocation);
			}
		}
		return tempResourceName;
	}
	
	protected String getResourceName(String resourceLocation) {
		// Takes the text after the last '/' or platform separator: "com/x/fusioncharts.js" gives
		// index 5 and "fusioncharts.js", and a location with neither character is returned whole.
		int slashIndex = resourceLocation.lastIndexOf('/');
		int separatorIndex = resourceLocation.lastIndexOf(File.separator);
		int nameIndex = Math.max(slashIndex, separatorIndex);
		return nameIndex >= 0 ? resourceLocation.substring(nameIndex + 1) : resourceLocation;
	}
	
	/**
	 * The value is passed as -elementType; a null here makes ProcessBuilder.start throw
	 * NullPointerException.
	 */
	protected abstract String getElementType(JRGenericPrintElement element);
	
	protected String getDataXml(JRExporterContext exporterContext, JRGenericPrintElement element){
		// Reads the "dataXML" parameter as a String; the encoded result is placed between double
		// quotes in the data script.
		String dataXML = (String) element.getParameterValue("dataXML");
		return FusionUtils.encodeJavaScriptUnicode(dataXML);
	}

	public List<String> getScriptResources() {
		return scriptResources;
	}

	public void setScriptResources(List<String> scriptResources) {
		this.scriptResources = scriptResources;
	}

	public ScriptResourceResolver getScriptResourceResolver() {
		return scriptResourceResolver;
	}
	
	public void setScriptResourceResolver(ScriptResourceResolver scriptResourceResolver){
		this.scriptResourceResolver = scriptResourceResolver;
	}
	
	public String getMainScriptLauncher() {
		return mainScriptLauncher;
	}

	public void setMainScriptLauncher(String mainScriptLauncher) {
		this.mainScriptLauncher = mainScriptLauncher;
	}

	public boolean getPhantomjsDebugEnabled() {
		return phantomjsDebugEnabled;
	}

	public void setPhantomjsDebugEnabled(boolean phantomjsDebugEnabled) {
		this.phantomjsDebugEnabled = phantomjsDebugEnabled;
	}
	
	public FusionLocationResolver getFusionLocationResolver() {
		return fusionLocationResolver;
	}

	public void setFusionLocationResolver(
			FusionLocationResolver fusionLocationResolver) {
		this.fusionLocationResolver = fusionLocationResolver;
	}
}
