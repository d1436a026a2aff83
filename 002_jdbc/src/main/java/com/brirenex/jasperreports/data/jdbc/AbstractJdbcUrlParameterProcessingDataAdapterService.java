package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.data.jdbc.JdbcDataAdapterService;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * JDBC data adapter service that rewrites the driver URL before connecting: the URL is split into
 * its base and its name=value parameters, each parameter goes through processUrlParameter, a null
 * result drops it, and the rest are joined again.
 */
public abstract class AbstractJdbcUrlParameterProcessingDataAdapterService extends JdbcDataAdapterService {

    /**
     * Separator between the URL base and the parameters, and after each parameter.
     */
    private static final char URL_PARAMETER_SEPARATOR = ';';

    public AbstractJdbcUrlParameterProcessingDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

    @Override
    protected String getUrlForConnection() {
        String url = super.getUrlForConnection();
        try {
            return url == null ? null : processUrl(url);
        } catch (JRException e) {
            throw new JRRuntimeException(e);
        }
    }

    /**
     * For example "jdbc:x:;a=b;;c" gives "jdbc:x:;" followed by the processed "a=b;" and "c;": the
     * output ends with the separator, so a subclass may append one more parameter.
     */
    protected String processUrl(String url) throws JRException {
        String[] parts = url.split(String.valueOf(URL_PARAMETER_SEPARATOR));
        StringBuilder newUrl = new StringBuilder(parts[0]).append(URL_PARAMETER_SEPARATOR);
        for (int i = 1; i < parts.length; i++) {
            String parameter = parts[i].trim();
            if (parameter.isEmpty()) {
                continue;
            }
            int equals = parameter.indexOf('=');
            String processed = equals < 0
                    ? processUrlParameter(parameter, null)
                    : processUrlParameter(parameter.substring(0, equals), parameter.substring(equals + 1));
            if (processed != null) {
                newUrl.append(processed).append(URL_PARAMETER_SEPARATOR);
            }
        }
        return newUrl.toString();
    }

    /**
     * Returns the parameter as it came: "name=value", or "name" for a null value. A null result
     * drops the parameter from the URL.
     */
    protected String processUrlParameter(String paramName, String paramValue) throws JRException {
        return paramName + (paramValue == null ? "" : "=" + paramValue);
    }

}
