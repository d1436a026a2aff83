/*
 * Stand-in for the AutoREST JDBC driver, which can't be had here: see StandInDriver.
 */
package tibcosoftware.jdbc.autorest;

import com.brirenex.stubs.jdbc.StandInDriver;

public class AutoRESTDriver extends StandInDriver
{
	public AutoRESTDriver()
	{
		super("jdbc:tibcosoftware:autorest:", "config");
	}
}
