package com.brirenex.jasperreports.data.jdbc;

import net.sf.jasperreports.data.AbstractDataAdapterService;

/**
 * Processor for the AutoREST driver's config URL parameter, which is stored as a temporary
 * file whose path is passed in the driver URL.
 */
public class AutoRestProcessor extends AbstractJdbcFileUrlParameterProcessor {

    /**
     * File-name prefix for the temporary files that hold the AutoREST config content.
     */
    private static final String AUTOREST_TEMP_FILE_PREFIX = "jr_autorest_";

    private static final String AUTOREST_TEMP_FILE_EXTENSION = "rest";

    public AutoRestProcessor(AbstractDataAdapterService dataAdapterService) {
        super(dataAdapterService);
    }

    /**
     * Supplies the prefix and extension that tell AutoREST config temp files apart from other
     * processors' files.
     */
    @Override
    protected String getUrlParameterTempFilePrefix() {
        return AUTOREST_TEMP_FILE_PREFIX;
    }

    @Override
    protected String getUrlParameterTempFileExtension() {
        return AUTOREST_TEMP_FILE_EXTENSION;
    }

}
