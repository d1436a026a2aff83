/*
 * Runs the example reports through load, compile and fill against a context that resolves
 * resources from the example reports folder, then checks each filled element's dataXML parameter
 * for the values it should carry. The load and fill helpers are shared by every test, and setUp
 * gives each test a fresh context. Other tests cover the XML write-read round trip, a missing
 * names bundle, element cloning and a fill refused when the license flag is off.
 */
package com.brirenex.jasperreports.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.brirenex.jasperreports.fusion.maps.StandardMapComponent;
import com.brirenex.jasperreports.fusion.widgets.SparkWinLossChart;
import com.brirenex.jasperreports.license.GrantingLicenseProviderFactory;
import com.brirenex.jasperreports.license.LicenseException;
import com.brirenex.jasperreports.license.LicenseManager;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.design.JRDesignComponentElement;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.engine.xml.JRXmlWriter;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;

/**
 * The example's fusion reports (chart, map, every widget kind, gantt) read, written back and filled.
 */
public class FusionComponentsTest
{
	/**
	 * The path is relative to the working directory, so the tests must run from a module folder
	 * that sits beside example.
	 */
	private static final File REPORTS = new File("../example/reports");

	private SimpleJasperReportsContext context;

	@Before
	public void setUp()
	{
		context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// The file repository lets names used inside the reports resolve to files under REPORTS.
		context.setExtensions(RepositoryService.class, Collections.singletonList(
				new FileRepositoryService(context, REPORTS.getAbsolutePath(), false)));
		context.setExtensions(PersistenceServiceFactory.class, Collections.singletonList(
				FileRepositoryPersistenceServiceFactory.getInstance()));
	}

	private JasperDesign load(String report) throws Exception
	{
		return JRXmlLoader.load(context, new File(REPORTS, report).getPath());
	}

	private List<String> fill(JasperDesign design) throws Exception
	{
		return fill(JasperCompileManager.getInstance(context).compile(design));
	}

	private List<String> fill(JasperReport report) throws Exception
	{
		// Fills with no parameters and reads only the first page. Every element on that page must
		// be a generic print element, because each one is cast, and the list keeps the page's
		// element order.
		List<String> dataXml = new ArrayList<>();
		for (JRPrintElement element : JasperFillManager.getInstance(context)
				.fill(report, new HashMap<>()).getPages().get(0).getElements())
		{
			dataXml.add((String) ((JRGenericPrintElement) element).getParameterValue("dataXML"));
		}
		return dataXml;
	}

	@Test
	public void everyElementKindIsWrittenBackAsRead() throws Exception
	{
		List<String> names = new ArrayList<>();
		for (String report : new String[] {"fusion-chart.jrxml", "fusion-map.jrxml", "fusion-widgets.jrxml", "fusion-gantt.jrxml"})
		{
			// Each report is written, read back and written again. Equal texts show that the
			// writer and the reader agree on every attribute the report uses.
			String written = new JRXmlWriter(context).write(load(report), "UTF-8");
			JasperDesign reloaded = JRXmlLoader.load(context, new ByteArrayInputStream(written.getBytes(StandardCharsets.UTF_8)));
			assertEquals(report, written, new JRXmlWriter(context).write(reloaded, "UTF-8"));
			for (Object element : reloaded.getSummary().getElements())
			{
				// Every summary element must be a component element, because each one is cast. The
				// names form one list across all four reports.
				names.add(((JRDesignComponentElement) element).getComponentKey().getName());
			}
		}
		// Eighteen names: two charts, one map, fourteen widgets and one gantt, in report and
		// element order.
		assertEquals("[chart, chart, map, thermometer, cylinder, bulb, horizontalLED, verticalLED, horizontalBullet, verticalBullet, "
				+ "angularGauge, linearGauge, funnel, pyramid, sparkLine, sparkColumn, sparkWinLoss, ganttChart]", names.toString());
	}

	@Test
	public void chartsCarryTheirSeriesAndCategories() throws Exception
	{
		List<String> charts = fill(load("fusion-chart.jrxml"));
		assertTrue(charts.get(0), charts.get(0).contains("<set label='North' value='120'"));
		assertTrue(charts.get(0), charts.get(0).contains("caption='Sales by region'"));
		assertTrue(charts.get(0), charts.get(0).contains("startValue='200'"));
		assertTrue(charts.get(1), charts.get(1).contains("<categories><category label='Q1'/><category label='Q2'/></categories>"));
		assertTrue(charts.get(1), charts.get(1).contains("<dataset seriesName='Laptops'>"));
	}

	@Test
	public void mapCarriesEntitiesRangesNamesAndMarkers() throws Exception
	{
		String map = fill(load("fusion-map.jrxml")).get(0);
		assertTrue(map, map.contains("id='AS' value='910'"));
		assertTrue(map, map.contains("maxValue='500'") && map.contains("displayValue='Below 500'"));
		assertTrue(map, map.contains("<entityDef>") && map.contains("lName='North America'"));
		assertTrue(map, map.contains("<shape ") && map.contains("id='london'"));
	}

	@Test
	public void mapWithoutItsNamesBundleFails() throws Exception
	{
		// Summary element 0 is the map component. Its bundle name is changed to one the repository
		// does not hold.
		JasperDesign design = load("fusion-map.jrxml");
		((StandardMapComponent) ((JRDesignComponentElement) design.getSummary().getElements()[0]).getComponent())
				.setEntityNamesBundle("missing_entity_names");
		try
		{
			fill(design);
			// fail throws an AssertionError, which the catch for Exception below does not take, so
			// a fill that succeeds still fails the test.
			fail("map filled without its names bundle");
		}
		catch (Exception e)
		{
			// String.valueOf turns a null message into "null", so an exception with no message
			// fails the assertion instead of throwing.
			assertTrue(e.toString(), String.valueOf(e.getMessage()).contains("missing_entity_names"));
		}
	}

	@Test
	public void widgetsCarryTheirValues() throws Exception
	{
		List<String> widgets = fill(load("fusion-widgets.jrxml"));
		// Indexes follow the widget order listed by the first test: 2 is the bulb, 5 the
		// horizontal bullet, 7 the angular gauge, 8 the linear gauge, 9 the funnel, 12 the spark
		// column and 13 the win-loss chart.
		assertTrue(widgets.get(0), widgets.get(0).contains("<value>830</value>"));
		assertTrue(widgets.get(2), widgets.get(2).contains("<color minValue='700' maxValue='1000' label='Good' code='8bba00' />"));
		assertTrue(widgets.get(5), widgets.get(5).contains("<target>900</target>"));
		assertTrue(widgets.get(7), widgets.get(7).contains("<dial value='830'") && widgets.get(7).contains("value='675'"));
		assertTrue(widgets.get(8), widgets.get(8).contains("<pointer value='830'"));
		assertTrue(widgets.get(9), widgets.get(9).contains("<set value='120' label='North Laptops Q1'/>"));
		assertTrue(widgets.get(12), widgets.get(12).contains("<dataset><set value='120'/><set value='80'/>"));
		assertTrue(widgets.get(13), widgets.get(13).contains("<dataset><set value='W'/><set value='D'/><set value='W'/><set value='L'/>"));
	}

	@Test
	public void copiedWinLossChartKeepsTheOriginalsItems() throws Exception
	{
		JasperDesign design = load("fusion-widgets.jrxml");
		// Element 13 is the win-loss chart. Its clone is emptied and then dropped, and the
		// design's own element must still yield its items, so clone must not share the item list.
		JRDesignComponentElement copy = (JRDesignComponentElement) design.getSummary().getElements()[13].clone();
		((SparkWinLossChart) copy.getComponent()).getDataset().getWinLossItems().clear();
		String winLoss = fill(design).get(13);
		assertTrue(winLoss, winLoss.contains("<dataset><set value='W'/>"));
	}

	@Test
	public void datasetWidgetsShowTheLastRecord() throws Exception
	{
		// This report is loaded from the test classpath, not from REPORTS. Its widgets should show
		// 40 with a target of 80, and its gantt should link task T40 back to T1.
		List<String> widgets = fill(JRXmlLoader.load(context, getClass().getResourceAsStream("/widget-dataset-test.jrxml")));
		assertTrue(widgets.get(0), widgets.get(0).contains("<value>40</value>"));
		assertTrue(widgets.get(1), widgets.get(1).contains("<value>40</value><target>80</target>"));
		assertTrue(widgets.get(2), widgets.get(2).contains("fromTaskId='T40' toTaskId='T1'"));
		assertTrue(widgets.get(2), widgets.get(2).contains("<milestone date='01/28/2027' taskId='T40'"));
	}

	@Test
	public void ganttCarriesItsPlan() throws Exception
	{
		String gantt = fill(load("fusion-gantt.jrxml")).get(0);
		assertTrue(gantt, gantt.contains("label='January'"));
		assertTrue(gantt, gantt.contains("<process label='Design' id='P1'"));
		assertTrue(gantt, gantt.contains("id='T2'") && gantt.contains("percentComplete='60'"));
		assertTrue(gantt, gantt.contains("<milestone date='"));
		assertTrue(gantt, gantt.contains("fromTaskId='T1' toTaskId='T2'"));
		assertTrue(gantt, gantt.contains("<text label='Bob'"));
		assertTrue(gantt, gantt.contains("displayValue='Review'"));
		assertTrue(gantt, gantt.contains("<item label='Planned' color='8bba00'/>"));
	}

	@Test
	public void fillIsRefusedWithoutLicenseProvider() throws Exception
	{
		// The report is compiled before the flag is switched, so only the fill is under test.
		JasperReport report = JasperCompileManager.getInstance(context).compile(load("fusion-chart.jrxml"));
		// The flag is static and the license manager is cached, so both are set back in finally.
		// Without that, later tests in the same JVM would fill without a grant.
		GrantingLicenseProviderFactory.granting = false;
		try
		{
			// Rebuilds the cached manager so that it reads the switched flag.
			LicenseManager.newCachedInstance(DefaultJasperReportsContext.getInstance());
			fill(report);
			fail("filled without a license provider");
		}
		catch (LicenseException e)
		{
			assertEquals(LicenseException.CODE_NO_PROVIDER, e.getErrorCode());
		}
		finally
		{
			GrantingLicenseProviderFactory.granting = true;
			LicenseManager.newCachedInstance(DefaultJasperReportsContext.getInstance());
		}
	}
}
