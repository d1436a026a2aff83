/*
 * Stand-in for the Google BigQuery (Simba) JDBC driver, which can't be had here: see StandInDriver.
 */
package com.simba.googlebigquery.jdbc41;

import com.brirenex.stubs.jdbc.StandInDriver;

public class Driver extends StandInDriver
{
	public Driver()
	{
		super("jdbc:bigquery:", "OAuthPvtKeyPath");
	}
}
