package com.brirenex.jasperreports.data.jdbc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import net.sf.jasperreports.data.AbstractDataAdapterService;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.repo.RepositoryUtil;

/**
 * Turns a URL parameter that names a file (a path or a JasperReports repository location) into a
 * temporary file holding the same content, whose path the driver then gets.
 */
public abstract class AbstractJdbcFileUrlParameterProcessor {

    private static final Log log = LogFactory.getLog(AbstractJdbcFileUrlParameterProcessor.class);

    private final AbstractDataAdapterService dataAdapterService;

    public AbstractJdbcFileUrlParameterProcessor(AbstractDataAdapterService dataAdapterService) {
        this.dataAdapterService = dataAdapterService;
    }

    protected abstract String getUrlParameterTempFilePrefix();

    protected abstract String getUrlParameterTempFileExtension();

    /**
     * Returns a temporary file with the content of the named resource, or null when the repository
     * has nothing under that name.
     */
    public File getUrlParameterFile(String paramValue) throws JRException {
        byte[] content;
        try {
            content = RepositoryUtil.getInstance(dataAdapterService.getParameterContributorContext().getRepositoryContext())
                    .getBytesFromLocation(paramValue);
        } catch (JRException e) {
            if (log.isDebugEnabled()) {
                log.debug("no content to load for URL parameter value " + paramValue + ": " + e.getMessage());
            }
            return null;
        }

        try {
            File file = File.createTempFile(getUrlParameterTempFilePrefix(), "." + getUrlParameterTempFileExtension());
            file.deleteOnExit();
            Files.write(file.toPath(), content);
            return file;
        } catch (IOException e) {
            throw new JRException(e);
        }
    }

}
