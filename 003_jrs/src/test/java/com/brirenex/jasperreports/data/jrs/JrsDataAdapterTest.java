/*
 * Tests the server data adapter against a ReportServerStandIn that is started on port 0 before
 * each test and stopped after it, with the credentials "joe:secret" and "ann|acme:pass". fill()
 * writes the adapter to server.jrdax in the temporary repository, loads /jrs-test.jrxml, points
 * the report at that file and can add a request header property, so each fill runs the service's
 * login. The tests then check the printed texts and the requests the server recorded. The token
 * test does not fill a report and drives the service directly.
 */
package com.brirenex.jasperreports.data.jrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirenex.stubs.ReportServerStandIn;

import net.sf.jasperreports.data.DataAdapterParameterContributorFactory;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.ParameterContributorContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;
import net.sf.jasperreports.util.JacksonUtil;

public class JrsDataAdapterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ReportServerStandIn server;
	private SimpleJasperReportsContext context;

	@Before
	public void startServer() throws Exception
	{
		server = new ReportServerStandIn(0, "joe:secret", "ann|acme:pass");
		server.start();
		context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		context.setExtensions(RepositoryService.class, Collections.singletonList(
				new FileRepositoryService(context, folder.getRoot().getPath(), false)));
		context.setExtensions(PersistenceServiceFactory.class, Collections.singletonList(
				FileRepositoryPersistenceServiceFactory.getInstance()));
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private JrsDataAdapterImpl adapter(String user, String organization, String password)
	{
		JrsDataAdapterImpl adapter = new JrsDataAdapterImpl();
		// Although the URL ends in services/repository, the tests expect the login at
		// .../rest_v2/login and the printed server to be the bare base URL.
		adapter.setServerUrl(server.getBaseUrl() + "services/repository");
		adapter.setUsername(user);
		adapter.setOrganization(organization);
		adapter.setPassword(password);
		adapter.setDatasourceUrl("/datasources/sales");
		return adapter;
	}

	private JasperPrint fill(JrsDataAdapterImpl adapter, String headerName, String headerValue) throws Exception
	{
		// Rewritten on every fill, so each test's adapter replaces the previous file under the
		// same name.
		Files.write(new File(folder.getRoot(), "server.jrdax").toPath(),
				JacksonUtil.getInstance(context).getXmlString(adapter).getBytes(StandardCharsets.UTF_8));
		JasperDesign design;
		try (InputStream jrxml = getClass().getResourceAsStream("/jrs-test.jrxml"))
		{
			design = JRXmlLoader.load(context, jrxml);
		}
		design.setProperty(DataAdapterParameterContributorFactory.PROPERTY_DATA_ADAPTER_LOCATION, "server.jrdax");
		if (headerName != null)
		{
			// A report property made of PROPERTY_PREFIX_REQUEST_HEADER plus a header name asks for
			// that header on requests to the server; the first test checks that it arrives on the
			// login.
			design.setProperty(JrsDataAdapterService.PROPERTY_PREFIX_REQUEST_HEADER + headerName, headerValue);
		}
		return JasperFillManager.getInstance(context).fill(
				JasperCompileManager.getInstance(context).compile(design), new HashMap<>());
	}

	private static List<String> texts(JasperPrint print)
	{
		// Reads every element on page 1 as a text; the cast fails if the report prints any other
		// kind of element.
		return print.getPages().get(0).getElements().stream()
				.map(element -> ((JRPrintText) element).getFullText()).collect(Collectors.toList());
	}

	@Test
	public void fillLogsInAndContributesConnectionAndDatasource() throws Exception
	{
		JasperPrint print = fill(adapter("joe", null, "secret"), "Accept-Language", "fr");

		// The report prints the server base URL and the data source path, which shows that the
		// contributed values reached the fill.
		assertEquals("Server: " + server.getBaseUrl(), texts(print).get(0));
		assertEquals("Data source: /datasources/sales", texts(print).get(1));
		// The first recorded request is the login form, carrying the user in j_username and the
		// header taken from the report property.
		ReportServerStandIn.Received login = server.getReceived().get(0);
		assertTrue(login.path.endsWith("/rest_v2/login"));
		assertEquals("joe", login.form.get("j_username"));
		assertEquals("fr", login.headers.getFirst("Accept-Language"));
	}

	@Test
	public void organizationIsSentWithTheUser() throws Exception
	{
		fill(adapter("ann", "acme", "pass"), null, null);
		// User and organization are expected to be joined by '|' in j_username.
		assertEquals("ann|acme", server.getReceived().get(0).form.get("j_username"));
	}

	@Test
	public void wrongPasswordFailsTheFill() throws Exception
	{
		try
		{
			fill(adapter("joe", null, "wrong"), null, null);
			fail("fill passed a refused login");
		}
		catch (JRException e)
		{
			// A refused login is expected to surface as a JRException whose message contains the
			// HTTP status 401.
			assertTrue(e.getMessage(), e.getMessage().contains("401"));
		}
	}

	@Test
	public void tokenReplacesTheLoginAsSessionCookie() throws Exception
	{
		// With a "token" value in the context, the wrong password has no effect: no login is sent,
		// and the token is expected as the session cookie.
		context.setValue("token", "abc123");
		JrsDataAdapterService service = (JrsDataAdapterService) JrsDataAdapterContributorFactory.getInstance()
				.getDataAdapterService(new ParameterContributorContext(context, null, null), adapter("joe", null, "wrong"));
		HashMap<String, Object> parameters = new HashMap<>();
		// contributeParameters puts the service itself under PARAMETER_JRS_CONNECTION, and with a
		// token no request reaches the server at this point.
		service.contributeParameters(parameters);
		assertEquals(service, parameters.get(JrsDataAdapterService.PARAMETER_JRS_CONNECTION));
		assertTrue(server.getReceived().isEmpty());

		// Requests made through the service's connection are expected to carry JSESSIONID set to
		// the token.
		try (CloseableHttpResponse response = service.getConnection().execute(new HttpGet(service.getBaseURL() + "rest_v2/reports")))
		{
			assertNotNull(response);
		}
		service.close();
		// The first recorded request is this GET, because no login preceded it.
		assertEquals("JSESSIONID=abc123", server.getReceived().get(0).headers.getFirst("Cookie"));
	}
}
