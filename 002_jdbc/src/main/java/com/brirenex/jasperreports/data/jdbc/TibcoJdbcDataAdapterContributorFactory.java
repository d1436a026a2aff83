/*
 * Chooses the adapter service for a JDBC data adapter by comparing its driver class name against
 * five known drivers, and returns the matching subclass or null when none matches; one shared
 * instance is exposed through getInstance.
 */
package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.DataAdapterService;
import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.data.jdbc.JdbcDataAdapterContributorFactory;
import net.sf.jasperreports.engine.ParameterContributorContext;

public class TibcoJdbcDataAdapterContributorFactory implements JdbcDataAdapterContributorFactory {

	/**
	 * Built eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static final TibcoJdbcDataAdapterContributorFactory INSTANCE = new TibcoJdbcDataAdapterContributorFactory();
	
	private TibcoJdbcDataAdapterContributorFactory()
	{
	}
	
	public static TibcoJdbcDataAdapterContributorFactory getInstance()
	{
		return INSTANCE;
	}
	
	@Override
	public DataAdapterService getDataAdapterService(ParameterContributorContext context,
			JdbcDataAdapter jdbcDataAdapter) {
	    
	    AbstractJdbcUrlParameterProcessingDataAdapterService service = null;

	    // Matches use exact, case-sensitive String.equals, and a null driver matches none of them.
	    if (GbqSimbaDataAdapterService.GBQ_SIMBA_DRIVER_CLASS.equals(jdbcDataAdapter.getDriver())) {
            service = new GbqSimbaDataAdapterService(context, jdbcDataAdapter);
        } else

        if (GbqTibcoDataAdapterService.GBQ_TIBCO_DRIVER_CLASS.equals(jdbcDataAdapter.getDriver())) {
            service = new GbqTibcoDataAdapterService(context, jdbcDataAdapter);
        } else

        if (MongoDbTibcoDataAdapterService.MONGODB_TIBCO_DRIVER_CLASS.equals(jdbcDataAdapter.getDriver())) {
            service = new MongoDbTibcoDataAdapterService(context, jdbcDataAdapter);
        } else

        if (AutoRestDataAdapterService.AUTOREST_DRIVER_CLASS.equals(jdbcDataAdapter.getDriver())) {
            service = new AutoRestDataAdapterService(context, jdbcDataAdapter);
        } else 
	    if ("com.simba.athena.jdbc42.Driver".equals(jdbcDataAdapter.getDriver())) {
	        service = new AthenaSimbaDataAdapterService(context, jdbcDataAdapter);
	    }
        
        // Still null when no branch matched, for instance for a driver name that differs only in
        // letter case.
        return service;
	}

}
