/*
 * Rewrites URL parameters for the TIBCO MongoDB driver: a non-empty SchemaDefinition value is
 * swapped for the absolute path of the file that a MongoDbTibcoSchemaDefinitionProcessor returns
 * for it, while other parameters, or a definition with no file, are returned as name=value.
 */
package com.brirenex.jasperreports.data.jdbc;

import java.io.File;

import net.sf.jasperreports.data.jdbc.JdbcDataAdapter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.ParameterContributorContext;

/**
 * @see MongoDbTibcoSchemaDefinitionProcessor
 */
public class MongoDbTibcoDataAdapterService extends AbstractJdbcUrlParameterProcessingDataAdapterService {

    public static final String MONGODB_TIBCO_DRIVER_CLASS = "tibcosoftware.jdbc.mongodb.MongoDBDriver";

    private static final String MONGODB_URL_PARAMETER_SCHEMA_DEFINITION = "SchemaDefinition";
    /**
     * Each service owns one processor, built with this service, which handles every
     * SchemaDefinition lookup.
     */
    private final AbstractJdbcFileUrlParameterProcessor schemaDefinitionProcessor = new MongoDbTibcoSchemaDefinitionProcessor(this);

    public MongoDbTibcoDataAdapterService(ParameterContributorContext paramContribContext, JdbcDataAdapter jdbcDataAdapter) {
        super(paramContribContext, jdbcDataAdapter);
    }

    @Override
    protected String processUrlParameter(String paramName, String paramValue) throws JRException {
        // The match ignores case, and an empty value such as "schemadefinition=" skips the lookup.
        if (paramName.equalsIgnoreCase(MONGODB_URL_PARAMETER_SCHEMA_DEFINITION) && paramValue != null && paramValue.length() > 0) {
            // the parameter is set, try to get the corresponding temp file
            File schemaDefinitionFile = schemaDefinitionProcessor.getUrlParameterFile(paramValue);
            if (schemaDefinitionFile != null) {
                return MONGODB_URL_PARAMETER_SCHEMA_DEFINITION + "=" + schemaDefinitionFile.getAbsolutePath();
            }

        }
        // A null value gives the bare name, as in "ssl"; otherwise the result is "name=value".
        return paramName + (paramValue == null ? "" : "=" + paramValue);
    }

}
