/*
 * Stand-in for the Google BigQuery (TIBCO) JDBC driver, which can't be had here: see StandInDriver.
 */
package tibcosoftware.jdbc.googlebigquery;

import com.brirenex.stubs.jdbc.StandInDriver;

public class GoogleBigQueryDriver extends StandInDriver
{
	public GoogleBigQueryDriver()
	{
		super("jdbc:tibcosoftware:googlebigquery:", "ServiceAccountPrivateKey");
	}
}
