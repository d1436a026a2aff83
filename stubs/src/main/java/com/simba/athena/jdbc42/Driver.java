/*
 * Stand-in for the Athena (Simba) JDBC driver, which can't be had here: see StandInDriver.
 */
package com.simba.athena.jdbc42;

import com.brirenex.stubs.jdbc.StandInDriver;

public class Driver extends StandInDriver
{
	public Driver()
	{
		super("jdbc:awsathena:");
	}
}
