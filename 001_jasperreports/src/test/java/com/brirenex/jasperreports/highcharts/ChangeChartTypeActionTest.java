/*
 * Tests the change chart type action against the design cached for /chart-test.jrxml. Each test
 * caches a freshly loaded design and keeps a reference to its chart component. The action, rebuilt
 * from JSON, finds the cached design through the report context and changes that same object, so
 * the test can read the result directly. The tests cover a change followed by undo, refusal of a
 * type that needs more measures, a chart UUID that is not in the report, and the web resources for
 * the chart type selector.
 */
package com.brirenex.jasperreports.highcharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

import com.brirenex.jasperreports.highcharts.charts.StandardChartComponent;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.SimpleReportContext;
import net.sf.jasperreports.engine.design.JRDesignComponentElement;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.repo.JasperDesignCache;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.web.actions.AbstractAction;
import net.sf.jasperreports.web.actions.ActionException;
import net.sf.jasperreports.web.actions.UndoAction;
import net.sf.jasperreports.web.util.AbstractWebResourceHandler;
import net.sf.jasperreports.web.util.WebResource;
import net.sf.jasperreports.web.util.WebResourceHandler;

public class ChangeChartTypeActionTest
{
	/**
	 * Must match the chart component's UUID in /chart-test.jrxml, since the first test expects a
	 * change when this UUID is sent.
	 */
	private static final String CHART_UUID = "0f0c6c3e-3c1c-4a57-9d0e-6b7b1a0c2d11";

	private SimpleJasperReportsContext context;
	private SimpleReportContext reportContext;
	private StandardChartComponent chart;

	@Before
	public void cacheTheDesign() throws Exception
	{
		context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// the viewer's part: the report locale and the resources path
		reportContext = new SimpleReportContext();
		reportContext.setParameterValue(JRParameter.REPORT_LOCALE, Locale.ENGLISH);
		// This resources path is combined with the request's context path in the CSS check:
		// "/viewer" plus "/resources" gives "/viewer/resources".
		context.setProperty("net.sf.jasperreports.web.report.resources.path", "/resources");
		JasperDesign design;
		try (InputStream jrxml = getClass().getResourceAsStream("/chart-test.jrxml"))
		{
			design = JRXmlLoader.load(context, jrxml);
		}
		// The design is cached under the report name that the action looks up; chart is read from
		// this same design object, so changes made by the action show up in it.
		JasperDesignCache.getInstance(context, reportContext).set("chart-test.jrxml", design);
		chart = (StandardChartComponent) ((JRDesignComponentElement) design.getSummary().getElements()[0]).getComponent();
	}

	private void run(String json) throws ActionException
	{
		// Jackson picks the action subclass from the JSON's actionName, here "changeChartType".
		AbstractAction action = JacksonUtil.getInstance(context).loadObject(json, AbstractAction.class);
		// init must come before run so the action has the context and the report context in which
		// it finds the cached design.
		action.init(context, reportContext);
		action.run();
	}

	private static String changeTo(String uuid, String chartType)
	{
		// Builds the action JSON by plain string joining, so uuid and chartType must not contain
		// quotes.
		return "{\"actionName\": \"changeChartType\", \"changeChartTypeData\": {\"chartComponentUuid\": \""
				+ uuid + "\", \"chartType\": \"" + chartType + "\"}}";
	}

	@Test
	public void actionChangesTheTypeAndUndoRestoresIt() throws Exception
	{
		run(changeTo(CHART_UUID, "Pie"));
		assertEquals("Pie", chart.getType());

		// A new UndoAction run on the same report context reverses the last action, bringing the
		// type back to the design's "Column".
		UndoAction undo = new UndoAction();
		undo.init(context, reportContext);
		undo.run();
		assertEquals("Column", chart.getType());
	}

	@Test
	public void typeThatDoesNotFitTheDataIsRefused()
	{
		try
		{
			// The test report has one measure, and a bubble chart needs three, so the action is
			// expected to throw with exactly that message.
			run(changeTo(CHART_UUID, "Bubble"));
			fail("bubble chart accepted with one measure");
		}
		catch (ActionException e)
		{
			assertEquals("Bubble charts require three measures.", e.getMessage());
		}
		// A refused action leaves the design's type as it was.
		assertEquals("Column", chart.getType());
	}

	@Test
	public void unknownChartChangesNothing() throws Exception
	{
		// A UUID that matches no chart raises no error and changes nothing.
		run(changeTo("11111111-2222-3333-4444-555555555555", "Pie"));
		assertEquals("Column", chart.getType());
	}

	@Test
	public void webResourcesRender() throws Exception
	{
		// A proxied request that answers only getContextPath, with "/viewer"; every other method
		// returns null, so the handlers must not need more of the request.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getContextPath") ? "/viewer" : null);
		AbstractWebResourceHandler handler = null;
		// Keeps the last registered handler that serves the selector template; if none does,
		// handler stays null and the getResource call below fails the test.
		for (WebResourceHandler candidate : context.getExtensions(WebResourceHandler.class))
		{
			if (candidate instanceof AbstractWebResourceHandler
					&& ((AbstractWebResourceHandler) candidate).getResource(context, request, "jive.chartSelector.tmpl") != null)
			{
				handler = (AbstractWebResourceHandler) candidate;
			}
		}
		WebResource selector = handler.getResource(context, request, "jive.chartSelector.tmpl");
		assertEquals("tmpl", selector.getType());
		// The selector template has to offer the dual level pie type.
		assertTrue(new String(selector.getData(), StandardCharsets.UTF_8).contains("data-hctype=\"DualLevelPie\""));
		String i18n = new String(handler.getResource(context, request, "jive.highcharts.i18n.tmpl").getData(), StandardCharsets.UTF_8);
		assertTrue(i18n, i18n.contains("\"title\": \"Chart type\""));
		String css = new String(handler.getResource(context, request, "jive.highcharts.vm.css").getData(), StandardCharsets.UTF_8);
		// The CSS must hold the selector class and URLs built from the context path and the
		// resources path.
		assertTrue(css, css.contains(".jive_chartSelector_type") && css.contains("/viewer/resources"));
	}
}
