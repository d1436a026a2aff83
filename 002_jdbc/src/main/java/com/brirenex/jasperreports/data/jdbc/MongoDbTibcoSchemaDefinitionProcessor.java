package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.AbstractDataAdapterService;

/**
 * Class for processing SchemaDefinition file specified for the MongoDB TIBCO driver. The content of
 * the file will be saved to temporary files and the path to the expanded temp file will be used in
 * the driver's URL connection string.
 */
public class MongoDbTibcoSchemaDefinitionProcessor extends AbstractJdbcFileUrlParameterProcessor {

    /**
     * File-name prefix for the temp files holding SchemaDefinition content.
     */
    private static final String MONGODB_TEMP_FILE_PREFIX = "jr_mngdb_";

    /**
     * The temp file gets an XML extension because the schema definition content is stored as XML.
     */
    private static final String MONGODB_TEMP_FILE_EXTENSION = "xml";

    public MongoDbTibcoSchemaDefinitionProcessor(AbstractDataAdapterService dataAdapterService) {
        super(dataAdapterService);
    }

    @Override
    protected String getUrlParameterTempFilePrefix() {
        return MONGODB_TEMP_FILE_PREFIX;
    }

    @Override
    protected String getUrlParameterTempFileExtension() {
        return MONGODB_TEMP_FILE_EXTENSION;
    }

}
