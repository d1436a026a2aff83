/*
 * Rewrites AutoREST driver URL parameters one at a time: a non-empty config value becomes the
 * absolute path of the file an AutoRestProcessor returns for it; other parameters, or a config
 * with no file, come back as name=value.
 */
package com.brirenex.jasperreports.data.jdbc;

import java.io.File;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * @see AutoRestProcessor
 */
public class AutoRestDataAdapterService extends AbstractJdbcUrlParameterProcessingDataAdapterService {

    public static final String AUTOREST_DRIVER_CLASS = "tibcosoftware.jdbc.autorest.AutoRESTDriver";

    private static final String AUTOREST_URL_PARAMETER_CONFIG = "config";
    private final AbstractJdbcFileUrlParameterProcessor schemaDefinitionProcessor = new AutoRestProcessor(this);

    public AutoRestDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

    @Override
    protected String processUrlParameter(String paramName, String paramValue) throws JRException {
        // Name matching ignores case, so "Config=a" comes back as "config=" plus the file's path.
        if (paramName.equalsIgnoreCase(AUTOREST_URL_PARAMETER_CONFIG) && paramValue != null && paramValue.length() > 0) {
            // the parameter is set, try to get the corresponding temp file
            File file = schemaDefinitionProcessor.getUrlParameterFile(paramValue);
            if (file != null) {
                return AUTOREST_URL_PARAMETER_CONFIG + "=" + file.getAbsolutePath();
            }
        }
        // A null value gives the bare name; an empty one keeps the equals sign, e.g. "x=".
        return paramName + (paramValue == null ? "" : "=" + paramValue);
    }

}
