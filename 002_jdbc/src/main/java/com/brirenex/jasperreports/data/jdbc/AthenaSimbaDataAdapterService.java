package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * Service for the Simba Athena driver, whose URL parameters all pass through unchanged.
 */
public class AthenaSimbaDataAdapterService extends AbstractJdbcUrlParameterProcessingDataAdapterService {

    public AthenaSimbaDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

}
