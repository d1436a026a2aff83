/*
 * Tests report bursting end to end by filling the bursting-test.jrxml report over two rows, North
 * and South, and checking the jobs that reach the server object and the texts printed on the first
 * page. setUp gives each test a fresh temporary repository folder, writes a data adapter file
 * there that points at the server, loads the design and names that adapter file as the report's
 * data adapter. The tests then change the design, call fill, and read the jobs the server
 * received. The last two tests call the scheduler's error readers and the JSON mapper directly,
 * with no fill.
 */
package com.brirenex.jasperreports.jrs.bursting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirenex.jasperreports.data.jrs.JacksonMapper;
import com.brirenex.jasperreports.data.jrs.JrsDataAdapterImpl;
import com.brirenex.jasperserver.dto.job.ClientReportJob;
import com.brirenex.stubs.ReportServerStandIn;
import com.fasterxml.jackson.databind.JsonNode;

import net.sf.jasperreports.data.DataAdapterParameterContributorFactory;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignScriptlet;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;
import net.sf.jasperreports.util.JacksonUtil;

public class BurstingScriptletTest
{
	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so the adapter file written in
	 * setUp never carries over from one test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ReportServerStandIn server;
	private SimpleJasperReportsContext context;
	private JasperDesign design;

	@Before
	public void setUp() throws Exception
	{
		// These credentials match the username and password set on the adapter below.
		server = new ReportServerStandIn(0, "joe:secret");
		server.start();
		// Wrapping the default context keeps the global settings, while the extensions set here
		// apply only to this context.
		context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		context.setExtensions(RepositoryService.class, Collections.singletonList(
				new FileRepositoryService(context, folder.getRoot().getPath(), false)));
		// The persistence factory lets the file repository turn a stored file, such as
		// server.jrdax, into a loaded resource.
		context.setExtensions(PersistenceServiceFactory.class, Collections.singletonList(
				FileRepositoryPersistenceServiceFactory.getInstance()));

		JrsDataAdapterImpl adapter = new JrsDataAdapterImpl();
		adapter.setServerUrl(server.getBaseUrl());
		adapter.setUsername("joe");
		adapter.setPassword("secret");
		// The adapter is written as XML through JacksonUtil under the name that the data adapter
		// location properties refer to.
		Files.write(new File(folder.getRoot(), "server.jrdax").toPath(),
				JacksonUtil.getInstance(context).getXmlString(adapter).getBytes(StandardCharsets.UTF_8));

		try (InputStream jrxml = getClass().getResourceAsStream("/bursting-test.jrxml"))
		{
			design = JRXmlLoader.load(context, jrxml);
		}
		// Tests that need no report-level adapter remove this property before they fill.
		design.setProperty(DataAdapterParameterContributorFactory.PROPERTY_DATA_ADAPTER_LOCATION, "server.jrdax");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/**
	 * The design is compiled again on each call, so changes a test makes after setUp take effect.
	 * The two rows give two detail rows. Every element on page 1 is cast to JRPrintText, so a
	 * non-text element there would throw a ClassCastException.
	 */
	private List<String> fill(boolean enabled, String uri) throws JRException
	{
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("enabled", enabled);
		parameters.put("uri", uri);
		List<Map<String, ?>> rows = Arrays.asList(Collections.singletonMap("region", "North"), Collections.singletonMap("region", "South"));
		return JasperFillManager.getInstance(context)
				.fill(JasperCompileManager.getInstance(context).compile(design), parameters, new JRMapCollectionDataSource(rows))
				.getPages().get(0).getElements().stream()
				.map(element -> ((JRPrintText) element).getFullText()).collect(Collectors.toList());
	}

	@Test
	public void eachDetailRowSchedulesAJobOnTheServer() throws Exception
	{
		List<String> texts = fill(true, "/reports/sales");

		List<JsonNode> jobs = server.getJobs();
		assertEquals(2, jobs.size());
		// Each parameter value is sent as an array, so the region is read from index 0.
		assertEquals("South", jobs.get(1).get("source").get("parameters").get("Region").get(0).asText());
		assertEquals("/reports/sales", jobs.get(1).get("source").get("reportUnitURI").asText());
		// Each printed text is the job id, a colon and the label: a job with id 5 for North prints
		// "5:Sales North".
		assertEquals(Arrays.asList(jobs.get(0).get("id").asText() + ":Sales North", jobs.get(1).get("id").asText() + ":Sales South"), texts);
	}

	@Test
	public void serverDataAdapterPropertyOpensTheConnection() throws Exception
	{
		// With the report-level property gone, only the property on the "bursting" scriptlet can
		// open the connection, and two jobs still arrive.
		design.getPropertiesMap().removeProperty(DataAdapterParameterContributorFactory.PROPERTY_DATA_ADAPTER_LOCATION);
		((JRDesignScriptlet) design.getScriptletsMap().get("bursting")).getPropertiesMap()
				.setProperty(ServerConnectionScheduler.PROPERTY_SERVER_DATA_ADAPTER, "server.jrdax");

		fill(true, "/reports/sales");
		assertEquals(2, server.getJobs().size());
	}

	@Test
	public void disabledBurstingKeepsTheCreatedJobWithoutSending() throws Exception
	{
		// When bursting is off, the job is still built but never sent, so it has no id and prints
		// "null".
		assertEquals(Arrays.asList("null:Sales North", "null:Sales South"), fill(false, "/reports/sales"));
		assertTrue(server.getJobs().isEmpty());
	}

	@Test
	public void refusedJobFailsTheFillWithTheServerReason() throws Exception
	{
		try
		{
			// A null URI makes the server refuse the job. The catch takes any Exception, since the
			// error may come back wrapped, and checks that the server's reason is in the message.
			fill(true, null);
			fail("refused job passed");
		}
		catch (Exception e)
		{
			assertTrue(e.toString(), e.getMessage().contains("Report job creation failed: Field source.reportUnitURI is missing"));
		}
	}

	@Test
	public void withoutConnectionNoSchedulerTakesTheJob() throws Exception
	{
		// With no adapter left anywhere, filling fails with this exact JRException message.
		design.getPropertiesMap().removeProperty(DataAdapterParameterContributorFactory.PROPERTY_DATA_ADAPTER_LOCATION);
		try
		{
			fill(true, "/reports/sales");
			fail("job burst without a scheduler");
		}
		catch (JRException e)
		{
			assertEquals("No scheduler available to burst report job", e.getMessage());
		}
	}

	@Test
	public void errorReasonFallsBackToErrorMessages()
	{
		ServerScheduler scheduler = new ServerScheduler();
		String errors = "{\"error\":[{\"defaultMessage\":\"A\"},{\"defaultMessage\":\"B\"}]}";
		// The body has no errorCode or message, so the descriptor reader gives null and the
		// error-list reader is the one that applies.
		assertEquals(null, scheduler.readErrorDescriptor(errors));
		assertEquals("A; B", scheduler.readErrorMessages(errors));
		// If any entry has no defaultMessage, the whole result is null rather than a partial join.
		assertEquals(null, scheduler.readErrorMessages("{\"error\":[{\"defaultMessage\":\"A\"},{}]}"));
		// The message is used as a format with the parameters: "Field %s missing" with ["x"] gives
		// "Field x missing".
		assertEquals("Field x missing", scheduler.readErrorDescriptor("{\"errorCode\":\"e\",\"message\":\"Field %s missing\",\"parameters\":[\"x\"]}"));
	}

	@Test
	public void createdJobSkipsFieldsItDoesNotKnow() throws Exception
	{
		// "owner" is not mapped on ClientReportJob, yet reading succeeds, and the number 7 becomes
		// a Long id.
		ClientReportJob job = new JacksonMapper().getObjectMapper().readValue(
				"{\"label\":\"Sales\",\"owner\":{\"label\":\"joe\"},\"id\":7}", ClientReportJob.class);
		assertEquals("Sales", job.getLabel());
		assertEquals(Long.valueOf(7), job.getId());
	}
}
