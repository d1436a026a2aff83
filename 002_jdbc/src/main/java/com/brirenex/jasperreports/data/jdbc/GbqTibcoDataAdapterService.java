package com.brirenex.jasperreports.data.jdbc;

import java.io.File;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * @see AbstractGbqDataAdapterService
 */
public class GbqTibcoDataAdapterService extends AbstractGbqDataAdapterService {

    public static final String GBQ_TIBCO_DRIVER_CLASS = "tibcosoftware.jdbc.googlebigquery.GoogleBigQueryDriver";

    public static final String GBQ_CONNECTION_PARAMETER_PRIVATE_KEY = "ServiceAccountPrivateKey";

    public static final String GBQ_CONNECTION_PARAMETER_PROJECT = "Project";
    public static final String GBQ_CONNECTION_PARAMETER_DATASET = "Dataset";
    public static final String GBQ_CONNECTION_PARAMETER_SERVICE_ACCOUNT_EMAIL = "ServiceAccountEmail";
    public static final String GBQ_CONNECTION_PARAMETER_CREATE_MAP = "CreateMap";
    public static final String GBQ_CONNECTION_PARAMETER_SCHEMA_MAP = "SchemaMap";

    private static final String GBQ_TEMP_FILE_PREFIX_SCHEMA_MAP = "jr_gbq_sm_";

    /**
     * These fields are filled by processUrlParameter and read by processUrl. Nothing here resets
     * them, so they keep their values across calls on the same instance.
     */
    private String project;
    private String dataset;
    private String serviceAccountEmail;

    private String createMap;
    private String schemaMap;

    public GbqTibcoDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

    @Override
    protected String processUrl(String url) throws JRException {
        StringBuffer newUrlBuffer = new StringBuffer();
        // Base processing comes first, and the SchemaMap entry is appended straight after its
        // output. No separator is added here.
        newUrlBuffer.append(super.processUrl(url));

        // Nothing is appended when no SchemaMap was given or when createMap is "session".
        if (schemaMap != null && !"session".equals(createMap)) {

            File schemaMapFile = new File(schemaMap);
            // With createMap "no", or when the path names an existing regular file, the value is
            // passed on unchanged.
            if ("no".equals(createMap) || (schemaMapFile.exists() && !schemaMapFile.isDirectory())) {

                // the schema map is not to be created or points to an existing file:
                // use the value directly
                newUrlBuffer.append(GBQ_CONNECTION_PARAMETER_SCHEMA_MAP + "=" + schemaMap);
            } else {
                // the Schema Map is a temporary file in the temp directory, whose name is
                // constructed based on the following properties:
                // project
                // dataset
                // serviceAccountEmail

                // a map key in the temp file name will avoid us checking the parameters itself
                schemaMapFile = new File(new File(System.getProperty("java.io.tmpdir")),
                        GBQ_TEMP_FILE_PREFIX_SCHEMA_MAP + (project + "|" + dataset + "|" + serviceAccountEmail).hashCode() + ".config");

                // The name depends only on project, dataset and serviceAccountEmail, so the same
                // triple always maps to the same file. Unset values appear as "null" in the key,
                // and a negative hashCode gives names like "jr_gbq_sm_-42.config". This only
                // registers removal at JVM exit; it does not create the file.
                schemaMapFile.deleteOnExit();

                newUrlBuffer.append(GBQ_CONNECTION_PARAMETER_SCHEMA_MAP + "=" + schemaMapFile.getAbsolutePath());
            }
        }

        return newUrlBuffer.toString();
    }

    @Override
    protected String processUrlParameter(String paramName, String paramValue) throws JRException {
        // retrieve properties from the URL parameters that are used by GBQ and JasperReports
        if (paramValue != null && paramValue.length() > 0) {

            // Project, Dataset, ServiceAccountEmail and CreateMap are captured but still fall
            // through, so they also reach the driver.
            if (paramName.equalsIgnoreCase(GBQ_CONNECTION_PARAMETER_PROJECT)) {
                project = paramValue;
            }
            if (paramName.equalsIgnoreCase(GBQ_CONNECTION_PARAMETER_DATASET)) {
                dataset = paramValue;
            }
            if (paramName.equalsIgnoreCase(GBQ_CONNECTION_PARAMETER_SERVICE_ACCOUNT_EMAIL)) {
                serviceAccountEmail = paramValue;
            }
            if (paramName.equalsIgnoreCase(GBQ_CONNECTION_PARAMETER_CREATE_MAP)) {
                createMap = paramValue;
            }

            // An empty SchemaMap value is not captured and is passed to the base class instead.
            if (paramName.equalsIgnoreCase(GBQ_CONNECTION_PARAMETER_SCHEMA_MAP)) {
                schemaMap = paramValue;

                // the parameter is consumed by the adapter service, it is not passed to the driver
                return null;
            }
        }

        return super.processUrlParameter(paramName, paramValue);
    }

    @Override
    protected String getPrivateKeyConnectionParameter() {
        return GBQ_CONNECTION_PARAMETER_PRIVATE_KEY;
    }

}
