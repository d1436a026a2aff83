/*
 * Exports the filled example chart report to JSON, DOCX, PDF and XML and checks what each format
 * carries, then drives the export-handler servlet filter with a stub response. context(chrome)
 * builds a fresh context for each test with server-side rendering on or off. fill compiles and
 * fills the chart report, and docxDocument unpacks a DOCX export into its media names and its
 * document text.
 */
package com.brirenex.jasperreports.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brirenex.jasperreports.fusion.render.FusionImageProducer;
import com.brirenex.jasperreports.fusion.web.FusionExportHandlerFix;
import com.brirenex.stubs.chrome.ChromeClientCompatibility;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRGenericElementType;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.export.GenericElementHandlerEnviroment;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleJsonExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleXmlExporterOutput;
import net.sf.jasperreports.renderers.DataRenderable;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;

/**
 * Export of the example's chart report (settings in the tests' jasperreports.properties).
 */
public class FusionExportTest
{
	@BeforeClass
	public static void chromeClient()
	{
		// Runs once, before the first test builds a context.
		ChromeClientCompatibility.apply();
	}

	private static SimpleJasperReportsContext context(boolean chrome)
	{
		SimpleJasperReportsContext context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// Two repositories are used, the example reports and node_modules, both relative to the
		// working directory.
		context.setExtensions(RepositoryService.class, Arrays.asList(
				new FileRepositoryService(context, new File("../example/reports").getAbsolutePath(), false),
				new FileRepositoryService(context, new File("../node_modules").getAbsolutePath(), false)));
		context.setExtensions(PersistenceServiceFactory.class, Arrays.asList(
				FileRepositoryPersistenceServiceFactory.getInstance()));
		// This switch decides whether the DOCX export draws charts as images: the tests below
		// expect two media files with it on and none with it off.
		context.setProperty("net.sf.jasperreports.chrome.enabled", String.valueOf(chrome));
		return context;
	}

	private static JasperPrint fill(SimpleJasperReportsContext context) throws Exception
	{
		return JasperFillManager.getInstance(context).fill(JasperCompileManager.getInstance(context).compile(
				JRXmlLoader.load(context, "../example/reports/fusion-chart.jrxml")), new HashMap<>());
	}

	private static String docxDocument(SimpleJasperReportsContext context, List<String> media) throws Exception
	{
		ByteArrayOutputStream docx = new ByteArrayOutputStream();
		JRDocxExporter exporter = new JRDocxExporter(context);
		exporter.setExporterInput(new SimpleExporterInput(fill(context)));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(docx));
		exporter.exportReport();
		String document = null;
		// Media entry names go into the caller's list and document.xml is read as text. A DOCX
		// without document.xml returns null.
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(docx.toByteArray())))
		{
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			{
				if (entry.getName().startsWith("word/media/"))
				{
					media.add(entry.getName());
				}
				else if (entry.getName().equals("word/document.xml"))
				{
					// ZipInputStream reports end of data at the end of the current entry, so
					// loadBytes reads only document.xml and the loop then moves on.
					document = new String(JRLoader.loadBytes(in), StandardCharsets.UTF_8);
				}
			}
		}
		return document;
	}

	@Test
	public void jsonCarriesTypeAndData() throws Exception
	{
		SimpleJasperReportsContext context = context(false);
		StringWriter json = new StringWriter();
		JsonExporter exporter = new JsonExporter(context);
		exporter.setExporterInput(new SimpleExporterInput(fill(context)));
		exporter.setExporterOutput(new SimpleJsonExporterOutput(json));
		exporter.exportReport();
		assertTrue(json.toString(), json.toString().contains("\"type\": \"column2d\""));
		assertTrue(json.toString(), json.toString().contains("<set label='North' value='120' link='https%3A%2F%2Fexample.com%2Fsales%2FNorth'/>"));
		assertTrue(json.toString(), json.toString().contains("\"type\": \"stackedcolumn2d\""));
	}

	@Test
	public void docxHoldsTheChartDrawnByChromium() throws Exception
	{
		SimpleJasperReportsContext context = context(true);
		// Gets the handler for the chart type under the DOCX exporter key. Its image producer is
		// swapped for a wrapper that records each SVG and returns the image unchanged.
		DefaultDocxHandler handler = (DefaultDocxHandler) GenericElementHandlerEnviroment.getInstance(context)
				.getElementHandler(new JRGenericElementType("http://brirenex.com/fusion", "chart"), JRDocxExporter.DOCX_EXPORTER_KEY);
		FusionImageProducer producer = handler.getFusionSvgImageProducer();
		List<String> svgs = new ArrayList<>();
		handler.setFusionSvgImageProducer((exporterContext, element) ->
		{
			JRPrintImage image = producer.getImage(exporterContext, element);
			// The renderer holds the SVG's UTF-8 bytes, which decode back to the text the producer
			// returned.
			svgs.add(new String(((DataRenderable) image.getRenderer()).getData(context), StandardCharsets.UTF_8));
			return image;
		});
		List<String> media = new ArrayList<>();
		try
		{
			docxDocument(context, media);
		}
		finally
		{
			// Put back in finally, so the handler keeps its producer even if the export throws.
			handler.setFusionSvgImageProducer(producer);
		}
		// Two media entries means one image for each chart in the report. The first SVG must show
		// the caption and the $140 label.
		assertEquals(2, media.size());
		assertTrue(svgs.get(0), svgs.get(0).startsWith("<svg") && svgs.get(0).contains(">Sales by region<") && svgs.get(0).contains(">$140<"));
	}

	@Test
	public void withoutRendererDocxHoldsTheTextReplacement() throws Exception
	{
		List<String> media = new ArrayList<>();
		String document = docxDocument(context(false), media);
		// With rendering off no image reaches the document, and the element's text stands in its
		// place.
		assertTrue(media.isEmpty());
		assertTrue(document, document.contains("FusionCharts chart"));
	}

	@Test
	public void pdfEmbedsTheFlashMovieWithItsData() throws Exception
	{
		SimpleJasperReportsContext context = context(false);
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		JRPdfExporter exporter = new JRPdfExporter(context);
		exporter.setExporterInput(new SimpleExporterInput(fill(context)));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(pdf));
		exporter.exportReport();

		// Walks the first annotation of page 1: its RichMediaContent, that content's first
		// configuration, the first instance of that configuration, and the instance's Params
		// dictionary, where FlashVars holds the chart data.
		PdfDictionary annotation = new PdfReader(pdf.toByteArray()).getPageN(1).getAsArray(PdfName.ANNOTS).getAsDict(0);
		assertEquals(new PdfName("RichMedia"), annotation.getAsName(PdfName.SUBTYPE));
		PdfDictionary instance = annotation.getAsDict(new PdfName("RichMediaContent")).getAsArray(new PdfName("Configurations"))
				.getAsDict(0).getAsArray(new PdfName("Instances")).getAsDict(0);
		String flashVars = instance.getAsDict(new PdfName("Params")).getAsString(new PdfName("FlashVars")).toUnicodeString();
		// FlashVars must begin with the dataXML variable and contain region data such as North.
		assertTrue(flashVars, flashVars.startsWith("&dataXML=") && flashVars.contains("North"));
		// The first asset name is the SWF file that plays the chart.
		assertEquals("Column2D.swf", annotation.getAsDict(new PdfName("RichMediaContent")).getAsDict(new PdfName("Assets"))
				.getAsArray(PdfName.NAMES).getAsString(0).toUnicodeString());
	}

	@Test
	public void xmlHoldsTheTransformedFlashElement() throws Exception
	{
		SimpleJasperReportsContext context = context(false);
		StringWriter xml = new StringWriter();
		JRXmlExporter exporter = new JRXmlExporter(context);
		exporter.setExporterInput(new SimpleExporterInput(fill(context)));
		exporter.setExporterOutput(new SimpleXmlExporterOutput(xml));
		exporter.exportReport();
		// In XML the element is already recorded as the built-in flash type, pointing at the
		// Column2D.swf path, not as the fusion type.
		assertTrue(xml.toString(), xml.toString().contains("<genericElementType namespace=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"flash\"/>"));
		assertTrue(xml.toString(), xml.toString().contains("../stubs/fusioncharts/Column2D.swf"));
	}

	@Test
	public void exportFilterDiscardsTheWriterAfterTheOutputStream() throws Exception
	{
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ServletOutputStream stream = new ServletOutputStream()
		{
			@Override
			public void write(int b)
			{
				written.write(b);
			}

			@Override
			public boolean isReady()
			{
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener)
			{
			}
		};
		// The proxy answers getOutputStream and throws IllegalStateException for every other
		// method, so any getWriter call the filter passed through would fail the test.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, (proxy, method, args) ->
				{
					if (method.getName().equals("getOutputStream"))
					{
						return stream;
					}
					throw new IllegalStateException(method.getName() + " after getOutputStream");
				});
		// The request is null, which the filter only forwards. The chain writes one byte to the
		// stream and then prints through the writer.
		new FusionExportHandlerFix().doFilter(null, response, (request, filtered) ->
		{
			filtered.getOutputStream().write(42);
			PrintWriter writer = filtered.getWriter();
			writer.print("discarded");
			writer.flush();
		});
		// Only the single byte 42 arrives, and the printed text went to the writer that discards
		// it.
		assertEquals(1, written.size());
		assertFalse(written.toString().contains("discarded"));
	}
}
