/*
 * Tests the chart component from design to output using /chart-test.jrxml and three in-memory
 * rows. It checks that the JRXML survives a write/read round trip, that fill builds the generic
 * element's chart data and settings, and that HTML and JSON exports carry the configuration. It
 * also checks that an unsuitable chart type fails fill, that heat map hours follow the report time
 * zone, and that fill is refused without a license. Each test gets a fresh context, so properties
 * set by one test do not leak into the next.
 */
package com.brirenex.jasperreports.highcharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;

import com.brirenex.jasperreports.highcharts.charts.StandardChartComponent;
import com.brirenex.jasperreports.highcharts.charts.data.ChartData;
import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;
import com.brirenex.jasperreports.license.GrantingLicenseProviderFactory;
import com.brirenex.jasperreports.license.LicenseException;
import com.brirenex.jasperreports.license.LicenseManager;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.analytics.dataset.DesignDataLevelBucket;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignComponentElement;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleJsonExporterOutput;

public class ChartComponentTest
{
	private SimpleJasperReportsContext context;

	@Before
	public void setUp()
	{
		context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
	}

	private JasperDesign load(InputStream jrxml) throws Exception
	{
		return JRXmlLoader.load(context, jrxml);
	}

	private JasperDesign loadTestReport() throws Exception
	{
		try (InputStream jrxml = getClass().getResourceAsStream("/chart-test.jrxml"))
		{
			return load(jrxml);
		}
	}

	private static StandardChartComponent chart(JasperDesign design)
	{
		// The chart is the first element of the summary band in the test report.
		return (StandardChartComponent) ((JRDesignComponentElement) design.getSummary().getElements()[0]).getComponent();
	}

	private JasperPrint fill(JasperReport report) throws Exception
	{
		return fill(report, new HashMap<>());
	}

	private JasperPrint fill(JasperReport report, Map<String, Object> parameters) throws Exception
	{
		// North appears twice, so the North category totals 120 + 30 = 150 and South totals 80.
		List<Map<String, ?>> rows = Arrays.asList(row("North", 120), row("South", 80), row("North", 30));
		// JRMapCollectionDataSource exposes each map key as a field, so the report reads the
		// fields region and amount.
		return JasperFillManager.getInstance(context).fill(report, parameters, new JRMapCollectionDataSource(rows));
	}

	private static Map<String, ?> row(String region, int amount)
	{
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("region", region);
		row.put("amount", amount);
		return row;
	}

	private JasperPrint fillTestReport() throws Exception
	{
		return fill(JasperCompileManager.getInstance(context).compile(loadTestReport()));
	}

	@Test
	public void jrxmlIsWrittenBackUnchanged() throws Exception
	{
		// The design is written, read back and written again, and both texts must be equal, so
		// writer and reader keep every element and attribute the same.
		String written = new JRXmlWriter(context).write(loadTestReport(), "UTF-8");
		JasperDesign reloaded = load(new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8)));
		assertEquals(written, new JRXmlWriter(context).write(reloaded, "UTF-8"));

		StandardChartComponent chart = chart(reloaded);
		assertEquals("Column", chart.getType());
		// The second property of the first setting must keep both its name and its expression text
		// through the round trip.
		assertEquals("subtitle.text", chart.getChartSettings().get(0).getProperties().get(1).getName());
		assertEquals("\"Total \" + $V{REPORT_COUNT}", chart.getChartSettings().get(0).getProperties().get(1).getValueExpression().getText());
		assertEquals("#FF0000", chart.getChartSeries().get(0).getContributors().get(0).getContributorProperties().get(0).getValue());
		assertEquals("Region", chart.getMultiAxisData().getDataAxisList().get(0).getLevels().get(0).getName());
		assertEquals("\"http://example.com/sales\"", chart.getHyperlink().getHyperlinkReferenceExpression().getText());
	}

	@Test
	public void fillBuildsTheChartElementFromDataContributorsAndSettings() throws Exception
	{
		// With the data in the summary band, the chart is the first element on page one.
		JRGenericPrintElement element = (JRGenericPrintElement) fillTestReport().getPages().get(0).getElements().get(0);

		assertEquals("chart", element.getGenericType().getName());
		assertEquals("Column", element.getParameterValue("_jrhc_chart_type"));
		// The chart data travels as a setting parameter whose property "chartData" holds the
		// ChartData object.
		ChartData data = (ChartData) ((PrintChartSetting) element.getParameterValue("_jrhc_chart_setting__jrChartData"))
				.getPropertyValues().get("chartData");
		// Categories appear once each, in the order first met: North, South.
		assertEquals(Arrays.asList("North", "South"), data.getXCategories());
		DataSeries series = data.getSeries().get(0);
		assertEquals("Sales", series.getName());
		// 150 is the sum of the two North rows, 120 + 30.
		assertEquals(150, series.getItems().get(0).getY().intValue());
		assertEquals(80, series.getItems().get(1).getY().intValue());
		// The series colour comes from the contributor property "#FF0000"; case is ignored, since
		// the value may be written in either case.
		assertTrue(series.getSeriesProperties().getPropertyValue("color").toString().equalsIgnoreCase("#FF0000"));

		Map<String, Object> settings = ((PrintChartSetting) element.getParameterValue("_jrhc_chart_setting_c0")).getPropertyValues();
		assertEquals("Sales by region", settings.get("title.text"));
		// REPORT_COUNT is 3 after all three rows, so the expression "Total " + $V{REPORT_COUNT}
		// gives "Total 3".
		assertEquals("Total 3", settings.get("subtitle.text"));
	}

	@Test
	public void htmlStandalonePageAndJsonCarryTheConfiguration() throws Exception
	{
		JasperPrint print = fillTestReport();
		// Set after the fill, because the HTML export type is read when the exporter runs.
		context.setProperty(HighchartsConstants.PROPERTY_HTML_EXPORT_TYPE, HighchartsConstants.HTML_EXPORT_TYPE_STANDALONE);

		StringWriter html = new StringWriter();
		HtmlExporter htmlExporter = new HtmlExporter(context);
		htmlExporter.setExporterInput(new SimpleExporterInput(print));
		htmlExporter.setExporterOutput(new SimpleHtmlExporterOutput(html));
		htmlExporter.exportReport();
		String page = html.toString();
		assertTrue(page, page.contains("JRHighchartsServices.render(config)"));
		// The standalone page must load RequireJS and the data service itself, with no viewer
		// around it.
		assertTrue(page, page.contains("\"../node_modules/requirejs/require.js\", \"com/brirenex/jasperreports/highcharts/charts/services/data.service.js\""));
		assertTrue(page, page.contains("\"xCategories\":[\"North\",\"South\"],\"series\":[{\"name\":\"Sales\",\"_jrid\":\"s0\""));
		assertTrue(page, page.contains("{\"prop\": \"title.text\", \"val\": \"Sales by region\"}"));

		StringWriter json = new StringWriter();
		JsonExporter jsonExporter = new JsonExporter(context);
		jsonExporter.setExporterInput(new SimpleExporterInput(print));
		jsonExporter.setExporterOutput(new SimpleJsonExporterOutput(json));
		jsonExporter.exportReport();
		String fragment = json.toString();
		assertTrue(fragment, fragment.contains("\"type\": \"highcharts\""));
		assertTrue(fragment, fragment.contains("\"chartType\": \"Column\""));
		// The JSON fragment holds the category sums as y values: 150 for North, 80 for South.
		assertTrue(fragment, fragment.contains("\"data\":[{\"y\":150},{\"y\":80}]"));
	}

	@Test
	public void chartTypeThatDoesNotFitTheDataFailsWithItsMessage() throws Exception
	{
		JasperDesign design = loadTestReport();
		// The test report has one measure and a scatter chart needs two, so fill must fail with
		// this message.
		chart(design).setType("Scatter");
		try
		{
			fill(JasperCompileManager.getInstance(context).compile(design));
			fail("scatter chart filled with one measure");
		}
		catch (Exception e)
		{
			assertTrue(e.toString(), e.getMessage().contains("Scatter charts require two measures."));
		}
	}

	@Test
	public void timeSeriesHeatMapHourIsTheReportZoneHourOnAnyServer() throws Exception
	{
		JasperDesign design = loadTestReport();
		chart(design).setType("TimeSeriesHeatMap");
		// The first level's bucket is switched to a Date built from a fixed instant, so the hour
		// no longer depends on the data.
		DesignDataLevelBucket bucket = (DesignDataLevelBucket) chart(design).getMultiAxisData().getDataAxisList().get(0).getLevels().get(0).getBucket();
		bucket.setValueClassName(Date.class.getName());
		// 10:00 UTC
		bucket.setExpression(new JRDesignExpression("new java.util.Date(36000000L)"));
		Map<String, Object> parameters = new HashMap<>();
		parameters.put(JRParameter.REPORT_TIME_ZONE, TimeZone.getTimeZone("UTC"));

		TimeZone serverZone = TimeZone.getDefault();
		// The JVM default zone is moved to New York, where that instant is 05:00, so a result of
		// 10 shows that the report zone was used and not the server zone.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try
		{
			JRGenericPrintElement element = (JRGenericPrintElement) fill(JasperCompileManager.getInstance(context).compile(design), parameters).getPages().get(0).getElements().get(0);
			ChartData data = (ChartData) ((PrintChartSetting) element.getParameterValue("_jrhc_chart_setting__jrChartData"))
					.getPropertyValues().get("chartData");
			// The heat map's y is the hour of day, expected as 10 from the report's UTC zone.
			assertEquals(10, data.getSeries().get(0).getItems().get(0).getY().intValue());
		}
		finally
		{
			// The default zone is global to the JVM and is put back even when the assertion fails.
			TimeZone.setDefault(serverZone);
		}
	}

	@Test
	public void fillIsRefusedWithoutLicenseProvider() throws Exception
	{
		// The report is compiled before the license is withdrawn, so only the fill is expected to
		// be refused.
		JasperReport report = JasperCompileManager.getInstance(context).compile(loadTestReport());
		// A static switch on the test provider factory; newCachedInstance rebuilds the cached
		// license manager so the switch takes effect.
		GrantingLicenseProviderFactory.granting = false;
		try
		{
			LicenseManager.newCachedInstance(DefaultJasperReportsContext.getInstance());
			fill(report);
			fail("chart filled without a license provider");
		}
		catch (LicenseException e)
		{
			assertEquals(LicenseException.CODE_NO_PROVIDER, e.getErrorCode());
		}
		finally
		{
			// Granting is switched back on and the manager is rebuilt again, so later tests get a
			// license.
			GrantingLicenseProviderFactory.granting = true;
			LicenseManager.newCachedInstance(DefaultJasperReportsContext.getInstance());
		}
	}
}
