/*
 * Exports a chart element to DOCX as a picture. The chart image producer draws the generic print
 * element into a JRPrintImage, and the DOCX exporter writes that image into the grid cell the
 * element fills. The producer must be set before export, and any failure in drawing or writing
 * stops the export.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.render.ChartImageProducer;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.JRExporterGridCell;
import net.sf.jasperreports.engine.export.ooxml.GenericElementDocxHandler;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This class handles the an ChartComponent export, transforming to
 * an image and adding as content to DOCX file.
 *
 */

public class ChartDocxHandler implements GenericElementDocxHandler {

    private static final Log log = LogFactory.getLog(ChartDocxHandler.class);

    /**
     * Set through setChartImageProducer; exportElement calls it without a null check, so it must
     * be set before any DOCX export.
     */
    private ChartImageProducer chartImageProducer;

    @Override
    public boolean toExport(JRGenericPrintElement element) {
        // Every chart element is exported, whatever its parameters hold.
        return true;
    }

    @Override
    public void exportElement(JRDocxExporterContext exporterContext, JRGenericPrintElement element,
            JRExporterGridCell gridCell) {
        if (log.isDebugEnabled()) {
            log.debug("Exporting to DOCX " + element);
        }
        try {
            JRPrintImage chartImage = chartImageProducer.getChartImage(exporterContext, element);

            // The cast assumes the exporter behind this context is a JRDocxExporter; exportImage
            // is called on it so the chart goes through the same image path as a normal report
            // image.
            JRDocxExporter docxExporter = (JRDocxExporter) exporterContext.getExporterRef();

            // The picture goes into the table cell the generic element took in the exporter's
            // grid, so the layout stays as filled.
            docxExporter.exportImage(exporterContext.getTableHelper(), chartImage, gridCell);
        } catch (Exception e) {
            // Both checked and runtime failures are wrapped, so the exporter sees one unchecked
            // error type.
            throw new JRRuntimeException(e);
        }
    }

    public ChartImageProducer getChartImageProducer() {
        return chartImageProducer;
    }

    public void setChartImageProducer(ChartImageProducer chartImageProducer) {
        this.chartImageProducer = chartImageProducer;
    }
}
