package com.brirenex.jasperreports.data.jdbc;

import java.io.File;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * Google BigQuery data adapter service: the private key parameter, named by the driver's service,
 * holds a key file that is handed to the driver as a temporary file.
 */
public abstract class AbstractGbqDataAdapterService extends AbstractJdbcUrlParameterProcessingDataAdapterService {

    private static final String GBQ_TEMP_FILE_PREFIX_PRIVATE_KEY = "jr_gbq_pk_";

    private static final String GBQ_TEMP_FILE_EXTENSION_PRIVATE_KEY = "key";

    private final AbstractJdbcFileUrlParameterProcessor privateKeyProcessor = new AbstractJdbcFileUrlParameterProcessor(this) {
        @Override
        protected String getUrlParameterTempFilePrefix() {
            return GBQ_TEMP_FILE_PREFIX_PRIVATE_KEY;
        }

        @Override
        protected String getUrlParameterTempFileExtension() {
            return GBQ_TEMP_FILE_EXTENSION_PRIVATE_KEY;
        }
    };

    public AbstractGbqDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

    /**
     * Name of the driver URL parameter that carries the private key file.
     */
    protected abstract String getPrivateKeyConnectionParameter();

    @Override
    protected String processUrlParameter(String paramName, String paramValue) throws JRException {
        if (paramName.equalsIgnoreCase(getPrivateKeyConnectionParameter()) && paramValue != null && paramValue.length() > 0) {
            File privateKeyFile = privateKeyProcessor.getUrlParameterFile(paramValue);
            if (privateKeyFile != null) {
                return getPrivateKeyConnectionParameter() + "=" + privateKeyFile.getAbsolutePath();
            }
        }
        return super.processUrlParameter(paramName, paramValue);
    }

}
