/*
 * Tests server-side drawing of the chart in PDF, DOCX and PPTX exports and in fill-time images,
 * plus the error when no renderer is set up. Each test fills /chart-test.jrxml from two rows. The
 * PDF test swaps a recording producer into the shared PDF handler to capture the SVG, then puts
 * the original back.
 */
package com.brirenex.jasperreports.highcharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brirenex.stubs.chrome.ChromeClientCompatibility;
import com.brirenex.jasperreports.highcharts.charts.ChartFillComponent;
import com.brirenex.jasperreports.highcharts.charts.ChartPdfHandler;
import com.brirenex.jasperreports.highcharts.charts.render.ChartImageProducer;
import com.brirenex.jasperreports.highcharts.charts.render.ChartSvgImageProducer;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.GenericElementHandlerEnviroment;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.export.Exporter;
import net.sf.jasperreports.export.ExporterInput;
import net.sf.jasperreports.export.OutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.renderers.DataRenderable;

/**
 * Charts drawn on the server by headless Chromium (settings in the tests' jasperreports.properties).
 */
public class ChartRenderingTest
{
	@BeforeClass
	public static void chromeClient()
	{
		// Runs once before any test, so every drawing uses the adjusted Chrome client.
		ChromeClientCompatibility.apply();
	}

	/**
	 * Two rows with different regions, so the chart has exactly the categories North and South,
	 * with 120 and 80.
	 */
	private static JasperPrint fill(SimpleJasperReportsContext context) throws Exception
	{
		try (InputStream jrxml = ChartRenderingTest.class.getResourceAsStream("/chart-test.jrxml"))
		{
			Map<String, Object> north = new LinkedHashMap<>();
			north.put("region", "North");
			north.put("amount", 120);
			Map<String, Object> south = new LinkedHashMap<>();
			south.put("region", "South");
			south.put("amount", 80);
			return JasperFillManager.getInstance(context).fill(
					JasperCompileManager.getInstance(context).compile(JRXmlLoader.load(context, jrxml)),
					new HashMap<>(), new JRMapCollectionDataSource(Arrays.asList(north, south)));
		}
	}

	/**
	 * Exports into memory and returns the bytes, so the tests can inspect PDF headers or ZIP
	 * entries.
	 */
	private static byte[] export(Exporter<ExporterInput, ?, ?, OutputStreamExporterOutput> exporter, JasperPrint print) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.setExporterInput(new SimpleExporterInput(print));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
		exporter.exportReport();
		return out.toByteArray();
	}

	/**
	 * Returns true on the first ZIP entry whose name begins with folder; an archive without such
	 * an entry gives false.
	 */
	private static boolean hasMedia(byte[] zip, String folder) throws Exception
	{
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
		{
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
			{
				if (entry.getName().startsWith(folder))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void pdfExportDrawsTheChartFromTheReportData() throws Exception
	{
		SimpleJasperReportsContext context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// The handler comes from the shared handler environment for the chart print type and the
		// PDF exporter key, so swapping its producer affects every later export until it is put
		// back.
		ChartPdfHandler handler = (ChartPdfHandler) GenericElementHandlerEnviroment.getInstance(context)
				.getElementHandler(ChartFillComponent.CHART_PRINT_TYPE, JRPdfExporter.PDF_EXPORTER_KEY);
		ChartImageProducer producer = handler.getChartImageProducer();
		List<String> svgs = new ArrayList<>();
		// The recording producer passes each request to the real SVG producer and keeps a copy of
		// every SVG it returns; the cast assumes the handler's producer is a
		// ChartSvgImageProducer.
		ChartSvgImageProducer recording = new ChartSvgImageProducer();
		recording.setSvgProducer((exporterContext, element) ->
		{
			String svg = ((ChartSvgImageProducer) producer).getSvgProducer().getChartSvg(exporterContext, element);
			svgs.add(svg);
			return svg;
		});
		handler.setChartImageProducer(recording);
		try
		{
			byte[] pdf = export(new JRPdfExporter(context), fill(context));
			// A PDF file begins with "%PDF"; ISO-8859-1 maps each byte to one char, so the header
			// reads correctly.
			assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		}
		finally
		{
			// The original producer is put back even if the export fails, so other tests use the
			// normal producer.
			handler.setChartImageProducer(producer);
		}
		// One chart in the report means exactly one SVG drawn.
		assertEquals(1, svgs.size());
		// ">North<" matches a text node in the SVG, so the category labels and the title must
		// appear as drawn text.
		assertTrue(svgs.get(0), svgs.get(0).contains(">North<") && svgs.get(0).contains(">South<") && svgs.get(0).contains("Sales by region"));
	}

	@Test
	public void generateImageFillsAnImageOfTheChart() throws Exception
	{
		SimpleJasperReportsContext context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// With this property the fill produces an image in place of the generic chart element.
		context.setProperty(HighchartsConstants.PROPERTY_GENERATE_IMAGE, "true");
		JRPrintImage image = (JRPrintImage) fill(context).getPages().get(0).getElements().get(0);
		// The renderer's data is the chart's SVG text in UTF-8, as ChartSvgImageProducer stores
		// it.
		String svg = new String(((DataRenderable) image.getRenderer()).getData(context), StandardCharsets.UTF_8);
		assertTrue(svg, svg.startsWith("<svg") && svg.contains("North") && svg.contains("Sales by region"));
	}

	@Test
	public void docxAndPptxExportsCarryTheChartImage() throws Exception
	{
		SimpleJasperReportsContext context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		JasperPrint print = fill(context);
		// DOCX keeps images under word/media/ and PPTX under ppt/media/, so an entry there shows
		// the chart went in as a picture.
		assertTrue(hasMedia(export(new JRDocxExporter(context), print), "word/media/"));
		assertTrue(hasMedia(export(new JRPptxExporter(context), print), "ppt/media/"));
	}

	@Test
	public void withoutChromeOrPhantomjsTheExportFails() throws Exception
	{
		SimpleJasperReportsContext context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// With Chrome turned off, drawing the chart during PDF export is expected to fail with the
		// configuration message.
		context.setProperty("net.sf.jasperreports.chrome.enabled", "false");
		try
		{
			export(new JRPdfExporter(context), fill(context));
			fail("chart drawn without a renderer");
		}
		catch (RuntimeException e)
		{
			// String.valueOf avoids a NullPointerException if the exception has no message, so
			// such a case fails the assertion instead of erroring.
			assertTrue(e.toString(), String.valueOf(e.getMessage()).contains("Chrome and/or PhantomJS not properly configured for server side rendering"));
		}
	}
}
