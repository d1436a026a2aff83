/*
 * Stand-in for the MongoDB JDBC driver, which can't be had here: see StandInDriver.
 */
package tibcosoftware.jdbc.mongodb;

import com.brirenex.stubs.jdbc.StandInDriver;

public class MongoDBDriver extends StandInDriver
{
	public MongoDBDriver()
	{
		super("jdbc:tibcosoftware:mongodb:", "SchemaDefinition");
	}
}
