/*
 * Adapts the shared BigQuery logic in AbstractGbqDataAdapterService to the Simba driver, and only
 * names the connection parameter used for the private key.
 */
package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * @see AbstractGbqDataAdapterService
 */
public class GbqSimbaDataAdapterService extends AbstractGbqDataAdapterService {

    public static final String GBQ_SIMBA_DRIVER_CLASS = "com.simba.googlebigquery.jdbc41.Driver";

    public static final String GBQ_CONNECTION_PARAMETER_PRIVATE_KEY = "OAuthPvtKeyPath";

    public GbqSimbaDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

    @Override
    protected String getPrivateKeyConnectionParameter() {
        // This is the only override the class makes, and it returns the same constant on each
        // call.
        return GBQ_CONNECTION_PARAMETER_PRIVATE_KEY;
    }

}
