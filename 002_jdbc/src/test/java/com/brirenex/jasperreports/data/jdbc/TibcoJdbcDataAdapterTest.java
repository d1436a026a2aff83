/*
 * Tests the URL-rewriting JDBC data adapter services, both through a full report fill and by
 * calling getUrlForConnection directly. setUp builds a fresh context whose file repository is the
 * per-test temporary folder, so names returned by write() resolve as repository locations.
 * service() turns an adapter into its service through DataAdapterServiceUtil. The MongoDB test
 * instead fills a whole report and inspects the last URL recorded by StandInDriver.
 */
package com.brirenex.jasperreports.data.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirenex.stubs.jdbc.StandInDriver;

import net.sf.jasperreports.data.AbstractDataAdapterService;
import net.sf.jasperreports.data.DataAdapterParameterContributorFactory;
import net.sf.jasperreports.data.DataAdapterServiceUtil;
import net.sf.jasperreports.data.jdbc.JdbcDataAdapterImpl;
import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.ParameterContributorContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.repo.FileRepositoryPersistenceServiceFactory;
import net.sf.jasperreports.repo.FileRepositoryService;
import net.sf.jasperreports.repo.PersistenceServiceFactory;
import net.sf.jasperreports.repo.RepositoryService;
import net.sf.jasperreports.util.IdentitySecretsProviderFactory;
import net.sf.jasperreports.util.JacksonUtil;
import net.sf.jasperreports.util.SecretsProviderFactory;

public class TibcoJdbcDataAdapterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SimpleJasperReportsContext context;

	@Before
	public void setUp()
	{
		context = new SimpleJasperReportsContext(DefaultJasperReportsContext.getInstance());
		// Rooting the repository at the temporary folder lets a relative location such as
		// "schema.xml" or "mongo.jrdax" find the file written there by write().
		context.setExtensions(RepositoryService.class, Collections.singletonList(
				new FileRepositoryService(context, folder.getRoot().getPath(), false)));
		context.setExtensions(PersistenceServiceFactory.class, Collections.singletonList(
				FileRepositoryPersistenceServiceFactory.getInstance()));
		// Registers an IdentitySecretsProviderFactory limited to
		// AbstractDataAdapterService.SECRETS_CATEGORY, so the data adapter services of this
		// context have a secrets provider for that category.
		context.setExtensions(SecretsProviderFactory.class, Collections.singletonList(
				new IdentitySecretsProviderFactory(Collections.singleton(AbstractDataAdapterService.SECRETS_CATEGORY))));
	}

	private static JdbcDataAdapterImpl adapter(String driver, String url)
	{
		JdbcDataAdapterImpl adapter = new JdbcDataAdapterImpl();
		adapter.setDriver(driver);
		adapter.setUrl(url);
		adapter.setUsername("sa");
		adapter.setPassword("sa");
		return adapter;
	}

	private AbstractJdbcUrlParameterProcessingDataAdapterService service(String driver, String url)
	{
		// The cast holds only for drivers whose service is a subclass of
		// AbstractJdbcUrlParameterProcessingDataAdapterService.
		return (AbstractJdbcUrlParameterProcessingDataAdapterService) DataAdapterServiceUtil.getInstance(
				new ParameterContributorContext(context, null, null)).getService(adapter(driver, url));
	}

	private String write(String name, String content) throws Exception
	{
		// Writes the content as UTF-8 into the repository folder and returns the bare name, which
		// is the form the URL parameters carry as a repository location.
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		return name;
	}

	@Test
	public void reportRunsThroughMongoDbAdapterWithSchemaDefinitionInTempFile() throws Exception
	{
		write("schema.xml", "<schema/>");
		// The adapter is stored as a data adapter file whose URL names schema.xml as
		// SchemaDefinition; the assertions below expect that value to be replaced by a temporary
		// file path.
		write("mongo.jrdax", JacksonUtil.getInstance(context).getXmlString(adapter(
				MongoDbTibcoDataAdapterService.MONGODB_TIBCO_DRIVER_CLASS,
				"jdbc:tibcosoftware:mongodb://db:27017;DatabaseName=mongo;SchemaDefinition=schema.xml;InitScript=classpath:/orders.sql")));

		JasperDesign design = new JasperDesign();
		design.setName("orders");
		// The report reaches its data through the adapter file location rather than a connection
		// passed to fill, so the lookup of the service and its URL rewriting both run.
		design.setProperty(DataAdapterParameterContributorFactory.PROPERTY_DATA_ADAPTER_LOCATION, "mongo.jrdax");
		JRDesignQuery query = new JRDesignQuery();
		query.setText("SELECT CUSTOMER FROM ORDERS ORDER BY ID");
		design.setQuery(query);
		JRDesignField field = new JRDesignField();
		field.setName("CUSTOMER");
		field.setValueClass(String.class);
		design.addField(field);
		JRDesignBand band = new JRDesignBand();
		band.setHeight(20);
		JRDesignTextField text = new JRDesignTextField();
		text.setWidth(200);
		text.setHeight(20);
		text.setExpression(new JRDesignExpression("$F{CUSTOMER}"));
		band.addElement(text);
		((JRDesignSection) design.getDetailSection()).addBand(band);

		JasperPrint print = JasperFillManager.getInstance(context).fill(
				JasperCompileManager.getInstance(context).compile(design), new HashMap<>());

		// Each detail row prints one text field, so two elements mean two rows, and the second
		// row's CUSTOMER is expected to be "Bob".
		assertEquals(2, print.getPages().get(0).getElements().size());
		assertEquals("Bob", ((JRPrintText) print.getPages().get(0).getElements().get(1)).getFullText());
		// The last URL the driver received is the one the fill connected with. The regex captures
		// the SchemaDefinition value, which must name a jr_mngdb_ file ending in .xml that holds
		// the original schema.xml content.
		String url = StandInDriver.RECEIVED_URLS.get(StandInDriver.RECEIVED_URLS.size() - 1);
		Matcher schema = Pattern.compile(";SchemaDefinition=([^;]*jr_mngdb_[^;]*\\.xml);").matcher(url);
		assertTrue(url, schema.find());
		assertEquals("<schema/>", new String(Files.readAllBytes(new File(schema.group(1)).toPath()), StandardCharsets.UTF_8));
		// Parameters before the rewritten one keep their place and value.
		assertTrue(url, url.startsWith("jdbc:tibcosoftware:mongodb://db:27017;DatabaseName=mongo;"));
	}

	@Test
	public void missingFileContentLeavesTheValueAsGiven()
	{
		// missing.rest is not in the repository, so getUrlParameterFile returns null and the value
		// stays as given. Other has no '=' and passes as a bare name, and processUrl ends the URL
		// with the separator.
		assertEquals("jdbc:tibcosoftware:autorest:;config=missing.rest;Other;",
				service(AutoRestDataAdapterService.AUTOREST_DRIVER_CLASS, "jdbc:tibcosoftware:autorest:;config=missing.rest;Other").getUrlForConnection());
	}

	@Test
	public void gbqTibcoSchemaMapRules() throws Exception
	{
		// The private key goes into the repository as gbq.key, and each case below reuses the same
		// base URL.
		String key = write("gbq.key", "key");
		String base = "jdbc:tibcosoftware:googlebigquery:;Project=p;Dataset=d;ServiceAccountEmail=e;ServiceAccountPrivateKey=" + key;
		String driver = GbqTibcoDataAdapterService.GBQ_TIBCO_DRIVER_CLASS;

		String url = service(driver, base + ";SchemaMap=maps/m.config").getUrlForConnection();
		// Expects the key as a jr_gbq_pk_ temporary file ending in .key, and SchemaMap as a path
		// named jr_gbq_sm_ plus the hash code of "p|d|e", which is Project, Dataset and
		// ServiceAccountEmail joined by '|'.
		assertTrue(url, url.matches("jdbc:tibcosoftware:googlebigquery:;Project=p;Dataset=d;ServiceAccountEmail=e;"
				+ "ServiceAccountPrivateKey=[^;]*jr_gbq_pk_[^;]*\\.key;SchemaMap=[^;]*jr_gbq_sm_" + Pattern.quote(String.valueOf("p|d|e".hashCode())) + "\\.config"));

		// With CreateMap=no, SchemaMap is expected unchanged but at the very end, after CreateMap
		// and with no trailing separator.
		assertTrue(service(driver, base + ";SchemaMap=maps/m.config;CreateMap=no").getUrlForConnection().endsWith(";CreateMap=no;SchemaMap=maps/m.config"));
		File existing = folder.newFile("existing.config");
		// A SchemaMap naming a file that already exists on disk is expected to keep that path.
		assertTrue(service(driver, base + ";SchemaMap=" + existing.getPath()).getUrlForConnection().endsWith(";SchemaMap=" + existing.getPath()));
		// With CreateMap=session, SchemaMap is expected to be dropped, so the URL ends right after
		// "CreateMap=session;".
		String session = service(driver, base + ";CreateMap=session;SchemaMap=maps/m.config").getUrlForConnection();
		assertTrue(session, session.endsWith(";CreateMap=session;"));
		assertFalse(session, session.contains("SchemaMap"));
	}

	@Test
	public void unknownDriverGetsNoService()
	{
		// For a driver class no service handles, the contributor factory returns null rather than
		// a service.
		assertNull(TibcoJdbcDataAdapterContributorFactory.getInstance().getDataAdapterService(
				new ParameterContributorContext(context, null, null), adapter("org.h2.Driver", "jdbc:h2:mem:x")));
	}
}
