/*
 * Tests how ReportJobCreator turns a map of bursting properties into a ClientReportJob. The create
 * helper hands it a context that offers only the properties and a UTC report time zone. The tests
 * check three things: how source parameter values become text arrays, how typed job properties are
 * read from text or from ready-made values, and when the optional FTP, mail and alert sections are
 * built. Each test changes its map and calls create again to see the effect.
 */
package com.brirenex.jasperreports.jrs.bursting;

import static com.brirenex.jasperreports.jrs.bursting.ReportJobCreator.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

import com.brirenex.jasperserver.dto.common.OutputFormat;
import com.brirenex.jasperserver.dto.connection.FtpConnection;
import com.brirenex.jasperserver.dto.job.ClientJobAlertRecipient;
import com.brirenex.jasperserver.dto.job.ClientReportJob;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.repo.RepositoryContext;

public class ReportJobCreatorTest
{
	/**
	 * The JasperReports and repository contexts are null, so the creator must not need them for
	 * these properties. The map is passed by reference, so later puts by the test show up on the
	 * next call.
	 */
	private static ClientReportJob create(Map<String, Object> properties) throws BurstingException
	{
		return new ReportJobCreator().createReportJob(new BurstingContext()
		{
			@Override
			public JasperReportsContext getJasperReportsContext()
			{
				return null;
			}

			@Override
			public RepositoryContext getRepositoryContext()
			{
				return null;
			}

			@Override
			public Object getReportParameter(String name)
			{
				// A UTC time zone makes the Timestamp at 0 render as 1970-01-01T00:00:00Z,
				// whatever zone the test machine uses.
				return JRParameter.REPORT_TIME_ZONE.equals(name) ? TimeZone.getTimeZone("UTC") : null;
			}

			@Override
			public Map<String, Object> getBurstingProperties()
			{
				return properties;
			}
		});
	}

	@Test
	public void parameterValuesAreConvertedToText() throws Exception
	{
		Map<String, Object> properties = new HashMap<>();
		// Each key made of the prefix and a name becomes a source parameter with that name, here
		// "day".
		properties.put(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX + "day", Date.valueOf("2024-02-29"));
		properties.put(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX + "at", new Timestamp(0));
		properties.put(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX + "ids", new Integer[] {1, 2});
		properties.put(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX + "names", Arrays.asList("a", "b"));
		properties.put(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX + "flag", Boolean.TRUE);

		Map<String, String[]> parameters = create(properties).getSource().getParameters();
		assertArrayEquals(new String[] {"2024-02-29"}, parameters.get("day"));
		assertArrayEquals(new String[] {"1970-01-01T00:00:00Z"}, parameters.get("at"));
		// An array or a collection gives one string per element. A single value gives a
		// one-element array.
		assertArrayEquals(new String[] {"1", "2"}, parameters.get("ids"));
		assertArrayEquals(new String[] {"a", "b"}, parameters.get("names"));
		assertArrayEquals(new String[] {"true"}, parameters.get("flag"));

		// One unsupported value fails the whole job. It fails with an unchecked JRRuntimeException
		// that names the class, not with a BurstingException.
		properties.put(PROPERTY_JOB_SOURCE_PARAMETER_PREFIX + "bad", new Object());
		try
		{
			create(properties);
			fail("unsupported parameter class passed");
		}
		catch (JRRuntimeException e)
		{
			assertEquals("Parameter class java.lang.Object not supported", e.getMessage());
		}
	}

	@Test
	public void typedPropertiesAreReadFromTextOrValues() throws Exception
	{
		Map<String, Object> properties = new HashMap<>();
		// The formats are comma-separated names, and the repeated PDF collapses into a set of two.
		properties.put(PROPERTY_JOB_BASE_OUTPUT_FORMATS, "PDF,XLSX,PDF");
		properties.put(PROPERTY_JOB_REPOSITORY_OVERWRITE_FILES, "TRUE");
		// "TRUE" is read as true and "yes" as false, so text other than "true" (in any case) gives
		// false.
		properties.put(PROPERTY_JOB_REPOSITORY_SEQUENTIAL_FILENAMES, "yes");
		properties.put(PROPERTY_JOB_FTP_PORT, "21");
		properties.put(PROPERTY_JOB_FTP_TYPE, "sftp");
		// The addresses are split at commas and trimmed, giving "a@x" and "b@x".
		properties.put(PROPERTY_JOB_MAIL_TO_ADDRESSES, "a@x, b@x");
		// Values that already have the target type, such as an enum constant or a TimeZone, are
		// taken as they are. The time zone is stored by its ID, "UTC".
		properties.put(PROPERTY_JOB_ALERT_RECIPIENT, ClientJobAlertRecipient.ADMIN);
		properties.put(PROPERTY_JOB_OUTPUT_TIME_ZONE, TimeZone.getTimeZone("UTC"));

		ClientReportJob job = create(properties);
		assertEquals(EnumSet.of(OutputFormat.PDF, OutputFormat.XLSX), job.getOutputFormats());
		assertEquals(Boolean.TRUE, job.getRepositoryDestination().getOverwriteFiles());
		assertEquals(Boolean.FALSE, job.getRepositoryDestination().getSequentialFilenames());
		assertEquals("UTC", job.getOutputTimeZone());
		// FTP, mail and alert settings are read only when their server name or switch is set
		assertNull(job.getRepositoryDestination().getOutputFTPInfo());
		assertNull(job.getMailNotification());
		assertNull(job.getAlert());

		// Once these are set, the port text "21" becomes Integer 21, "sftp" becomes the matching
		// FtpType constant, and the mail and alert sections appear.
		properties.put(PROPERTY_JOB_FTP_SERVER_NAME, "ftp.example.com");
		properties.put(PROPERTY_JOB_MAIL_ENABLED, Boolean.TRUE);
		properties.put(PROPERTY_JOB_ALERT_ENABLED, "true");
		job = create(properties);
		assertEquals(Integer.valueOf(21), job.getRepositoryDestination().getOutputFTPInfo().getPort());
		assertEquals(FtpConnection.FtpType.sftp, job.getRepositoryDestination().getOutputFTPInfo().getType());
		assertEquals(Arrays.asList("a@x", "b@x"), job.getMailNotification().getToAddresses());
		assertEquals(ClientJobAlertRecipient.ADMIN, job.getAlert().getRecipient());

		// A Long is refused for an Integer property rather than narrowed, even though 21 would
		// fit.
		properties.put(PROPERTY_JOB_FTP_PORT, 21L);
		try
		{
			create(properties);
			fail("long FTP port passed");
		}
		catch (BurstingException e)
		{
			assertEquals("Unsupported value type class java.lang.Long for Integer property " + PROPERTY_JOB_FTP_PORT, e.getMessage());
		}
	}
}
