/*
 * Runs one report from the command line. main splits the arguments into the input file, the output
 * file, an optional action file and report parameters. run builds a context from system properties
 * and two file repositories, then loads the JRXML. If the output is itself a JRXML, the design is
 * written back unchanged; otherwise it is compiled, either directly or after an action changes it
 * in a design cache. The report is then filled from its own data adapter, or from one empty record
 * if it names none. export picks the exporter from the output file's extension, and PNG output
 * renders only the first page into an image.
 */
package com.brirenex.example;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.brirenex.stubs.chrome.ChromeClientCompatibility;

import net.sf.jasperreports.data.DataAdapterParameterContributorFactory;
import net.sf.jasperreports.engine.DatasetPropertyExpression;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.SimpleReportContext;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.ExporterInput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleGraphics2DExporterOutput;
import net.sf.jasperreports.export.SimpleGraphics2DReportConfiguration;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleJsonExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXmlExporterOutput;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.JasperDesignCache;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.actions.AbstractAction;
import net.sf.jasperreports.web.actions.ActionException;

import javax.imageio.ImageIO;

/**
 * Does the host program's part for one report: loads a JRXML, compiles and fills it, and exports it
 * by the output file's extension. Usage: ReportRunner &lt;report.jrxml&gt; &lt;output&gt;
 * [--action=&lt;action.json&gt;] [name=value ...];
 * JasperReports settings may be given as system properties.
 */
public class ReportRunner
{
	/**
	 * Only arguments after the first two are checked for this prefix. If it is given more than
	 * once, the last one wins.
	 */
	private static final String ACTION_OPTION = "--action=";

	public static void main(String[] args) throws Exception
	{
		// A missing input or output argument ends the program with exit status 2, before anything
		// is loaded.
		if (args.length < 2)
		{
			System.err.println("usage: ReportRunner <report.jrxml> <output.{html,pdf,docx,pptx,rtf,xlsx,json,xml,png,jrxml}> [--action=<action.json>] [name=value ...]");
			System.exit(2);
		}
		Map<String, Object> parameters = new HashMap<>();
		File action = null;
		for (int i = 2; i < args.length; i++)
		{
			if (args[i].startsWith(ACTION_OPTION))
			{
				action = new File(args[i].substring(ACTION_OPTION.length()));
				continue;
			}
			// The split keeps at most two parts, so the value may itself contain '=': "a=b=c"
			// gives name "a" and value "b=c". An argument without '=' maps its name to null, and a
			// repeated name keeps its last value.
			String[] nameValue = args[i].split("=", 2);
			parameters.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : null);
		}
		// the host's part for the Chrome that draws charts on the server
		ChromeClientCompatibility.apply();
		run(new File(args[0]), new File(args[1]), action, parameters);
		System.out.println("Wrote " + args[1]);
	}

	/**
	 * @param action a report viewer action as JSON, run against the report before it is filled, or
	 * null
	 */
	public static void run(File jrxml, File output, File action, Map<String, Object> parameters) throws JRException
	{
		// resources the report names (data adapters, data files) are looked up beside it
		SimpleJasperReportsContext context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// a setting given as a system property (-Dname=value) overrides jasperreports.properties
		for (String name : System.getProperties().stringPropertyNames())
		{
			// Only properties with these two prefixes are copied, so unrelated JVM properties
			// never reach the context.
			if (name.startsWith("net.sf.jasperreports.") || name.startsWith("com.brirenex."))
			{
				context.setProperty(name, System.getProperty(name));
			}
		}
		// and the client-side libraries that npm installs at the top of the project
		context.setExtensions(RepositoryService.class, Arrays.asList(
				new FileRepositoryService(context, jrxml.getAbsoluteFile().getParent(), true),
				new FileRepositoryService(context, new File("../node_modules").getAbsolutePath(), false)));
		// Without a persistence factory, the repositories could find files but not load them as
		// resources such as data adapters.
		context.setExtensions(PersistenceServiceFactory.class, Collections.singletonList(
				FileRepositoryPersistenceServiceFactory.getInstance()));

		// The missing output folders are created, so the exporters can open the file.
		if (output.getAbsoluteFile().getParentFile() != null)
		{
			output.getAbsoluteFile().getParentFile().mkdirs();
		}
		JasperDesign design = JRXmlLoader.load(context, jrxml.getPath());
		String name = output.getName();
		// The extension is the text after the last dot, in lower case, so "Out.PDF" gives "pdf". A
		// name with no dot yields the whole name, which export rejects as an unknown type.
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		// This check comes before compiling, so a JRXML output is the loaded design as it is, and
		// any action is ignored.
		if (extension.equals("jrxml"))
		{
			new JRXmlWriter(context).write(design, output.getPath(), "UTF-8");
			return;
		}

		JasperReport report;
		if (action == null)
		{
			report = JasperCompileManager.getInstance(context).compile(design);
		}
		else
		{
			// as the report viewer does: the design is cached in the report context, the action
			// changes it there, and the report is compiled from the cache
			SimpleReportContext reportContext = new SimpleReportContext();
			reportContext.setParameterValue(JRParameter.REPORT_LOCALE, Locale.getDefault());
			JasperDesignCache cache = JasperDesignCache.getInstance(context, reportContext);
			// The design is stored under the input file's name, the same key used to read the
			// compiled report back below.
			cache.set(jrxml.getName(), design);
			try
			{
				// JacksonUtil reads the JSON into a concrete AbstractAction subclass. init must
				// run before run so the action has both contexts.
				AbstractAction reportAction = JacksonUtil.getInstance(context).loadObject(
						new String(Files.readAllBytes(action.toPath()), StandardCharsets.UTF_8), AbstractAction.class);
				reportAction.init(context, reportContext);
				reportAction.run();
			}
			catch (IOException | ActionException e)
			{
				// Errors from reading the file and from the action are wrapped, so run throws only
				// JRException.
				throw new JRException(e);
			}
			// The report is compiled from the cached design, which includes the action's changes.
			report = cache.getJasperReport(jrxml.getName());
			// Passing the report context as a parameter lets the fill use the same context the
			// action worked in.
			parameters.put(JRParameter.REPORT_CONTEXT, reportContext);
		}
		JasperFillManager fillManager = JasperFillManager.getInstance(context);
		// A report that names an adapter is filled without a data source, so the adapter supplies
		// the data. Any other report gets JREmptyDataSource, whose single record prints the detail
		// band once.
		JasperPrint print = hasDataAdapter(report)
				? fillManager.fill(report, parameters)
				: fillManager.fill(report, parameters, new JREmptyDataSource());
		export(context, print, output, extension);
	}

	/**
	 * Whether the report names its data adapter, as a property or a property expression.
	 */
	private static boolean hasDataAdapter(JasperReport report)
	{
		// The plain property is checked first, then the property expressions, whose array may be
		// null.
		String name = DataAdapterParameterContributorFactory.PROPERTY_DATA_ADAPTER_LOCATION;
		if (report.getProperty(name) != null)
		{
			return true;
		}
		DatasetPropertyExpression[] expressions = report.getPropertyExpressions();
		for (int i = 0; expressions != null && i < expressions.length; i++)
		{
			DatasetPropertyExpression expression = expressions[i];
			// An expression counts by its name alone; its value is never evaluated here.
			if (expression.getName().equals(name))
			{
				return true;
			}
		}
		return false;
	}

	private static void export(SimpleJasperReportsContext context, JasperPrint print, File output, String extension) throws JRException
	{
		// PDF, DOCX, PPTX and XLSX write a byte stream, RTF writes through a character writer, and
		// HTML, JSON and XML use their own output types. All of them share the input set after the
		// switch.
		Exporter<ExporterInput, ?, ?, ?> exporter;
		switch (extension)
		{
			case "html":
				HtmlExporter html = new HtmlExporter(context);
				html.setExporterOutput(new SimpleHtmlExporterOutput(output));
				exporter = html;
				break;
			case "pdf":
				JRPdfExporter pdf = new JRPdfExporter(context);
				pdf.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
				exporter = pdf;
				break;
			case "docx":
				JRDocxExporter docx = new JRDocxExporter(context);
				docx.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
				exporter = docx;
				break;
			case "pptx":
				JRPptxExporter pptx = new JRPptxExporter(context);
				pptx.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
				exporter = pptx;
				break;
			case "xlsx":
				JRXlsxExporter xlsx = new JRXlsxExporter(context);
				xlsx.setExporterOutput(new SimpleOutputStreamExporterOutput(output));
				exporter = xlsx;
				break;
			case "rtf":
				JRRtfExporter rtf = new JRRtfExporter(context);
				rtf.setExporterOutput(new SimpleWriterExporterOutput(output));
				exporter = rtf;
				break;
			case "json":
				JsonExporter json = new JsonExporter(context);
				json.setExporterOutput(new SimpleJsonExporterOutput(output));
				exporter = json;
				break;
			case "xml":
				JRXmlExporter xml = new JRXmlExporter(context);
				xml.setExporterOutput(new SimpleXmlExporterOutput(output));
				exporter = xml;
				break;
			// PNG output skips the shared input and export steps below, because it needs a
			// Graphics2D target.
			case "png":
				exportPng(context, print, output);
				return;
			// An unsupported extension throws an unchecked exception, which run does not declare.
			default:
				throw new IllegalArgumentException("Unknown output type: " + extension);
		}
		exporter.setExporterInput(new SimpleExporterInput(print));
		exporter.exportReport();
	}

	private static void exportPng(SimpleJasperReportsContext context, JasperPrint print, File output) throws JRException
	{
		// The image is sized to the page, one pixel per report unit: a 595 by 842 page gives a 595
		// by 842 image.
		BufferedImage image = new BufferedImage(print.getPageWidth(), print.getPageHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		try
		{
			// A new RGB image starts with every pixel black, so it is filled white before the page
			// is drawn.
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
			JRGraphics2DExporter exporter = new JRGraphics2DExporter(context);
			exporter.setExporterInput(new SimpleExporterInput(print));
			SimpleGraphics2DExporterOutput graphicsOutput = new SimpleGraphics2DExporterOutput();
			graphicsOutput.setGraphics2D(graphics);
			exporter.setExporterOutput(graphicsOutput);
			SimpleGraphics2DReportConfiguration configuration = new SimpleGraphics2DReportConfiguration();
			// Only page index 0 is drawn, so later pages are not in the PNG.
			configuration.setPageIndex(0);
			exporter.setConfiguration(configuration);
			exporter.exportReport();
		}
		finally
		{
			// The graphics are released before the image is written, even when drawing fails.
			graphics.dispose();
		}
		try
		{
			ImageIO.write(image, "png", output);
		}
		catch (IOException e)
		{
			throw new JRException(e);
		}
	}
}
