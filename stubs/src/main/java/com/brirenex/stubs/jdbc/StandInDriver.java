/*
 * Stand-in base for the JDBC drivers that can't be had here (MongoDB, AutoREST, Google BigQuery and
 * Athena drivers): no copy of any of them. It accepts its own URL prefix, checks that the files the
 * URL names exist, and hands the connection on to an in-memory H2 database, so the report's query
 * runs for real. The URL parameter InitScript names a SQL script (a path, or classpath:...) that
 * seeds the database; DatabaseName names it (default: the driver's).
 */
package com.brirenex.stubs.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class StandInDriver implements Driver
{
	/** The URLs the stand-in drivers connected with, oldest first. */
	public static final List<String> RECEIVED_URLS = Collections.synchronizedList(new ArrayList<>());

	private final String urlPrefix;
	private final List<String> fileParameters;

	/**
	 * @param urlPrefix the URL prefix this driver accepts
	 * @param fileParameters the URL parameters whose values are paths of files that must exist
	 */
	protected StandInDriver(String urlPrefix, String... fileParameters)
	{
		this.urlPrefix = urlPrefix;
		this.fileParameters = Arrays.asList(fileParameters);
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(urlPrefix);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
		{
			return null;
		}
		RECEIVED_URLS.add(url);

		Map<String, String> parameters = new LinkedHashMap<>();
		String[] parts = url.split(";");
		for (int i = 1; i < parts.length; i++)
		{
			String[] nameValue = parts[i].split("=", 2);
			if (!nameValue[0].trim().isEmpty())
			{
				parameters.put(nameValue[0].trim().toLowerCase(), nameValue.length > 1 ? nameValue[1] : null);
			}
		}
		for (String fileParameter : fileParameters)
		{
			String path = parameters.get(fileParameter.toLowerCase());
			if (path != null && !new File(path).isFile())
			{
				throw new SQLException("File named by " + fileParameter + " does not exist: " + path);
			}
		}

		String databaseName = parameters.getOrDefault("databasename", getClass().getSimpleName());
		Connection connection = new org.h2.Driver().connect("jdbc:h2:mem:" + databaseName + ";DB_CLOSE_DELAY=-1", new Properties());
		String initScript = parameters.get("initscript");
		if (initScript != null)
		{
			try (Statement statement = connection.createStatement())
			{
				statement.execute("RUNSCRIPT FROM '" + initScript.replace("'", "''") + "'");
			}
		}
		return connection;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
