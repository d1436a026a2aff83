/*
 * Exports a chart element to PPTX by rendering it to a print image through the injected
 * ChartImageProducer, then handing that image to the PPTX exporter's image export. This is the
 * same flow as the PDF and RTF handlers. The producer must be set before export, and toExport
 * accepts every element.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.render.ChartImageProducer;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.ooxml.GenericElementPptxHandler;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * This class handles the an ChartComponent export, transforming to
 * an image and adding as content to PPTX file.
 *
 */

public class ChartPptxHandler implements GenericElementPptxHandler {

    private static final Log log = LogFactory.getLog(ChartPptxHandler.class);

    /**
     * Injected through the setter and read on each exportElement call, so it has to be assigned
     * before export starts.
     */
    private ChartImageProducer chartImageProducer;

    @Override
    public boolean toExport(JRGenericPrintElement element) {
        return true;
    }

    @Override
    public void exportElement(JRPptxExporterContext exporterContext, JRGenericPrintElement
            element) {
        if(log.isDebugEnabled()) {
            log.debug("Exporting to PPTX " + element);
        }
        try {
            JRPrintImage chartImage = chartImageProducer.getChartImage(exporterContext,
                    element);

            // The cast assumes the context's exporter is a JRPptxExporter, which holds when the
            // handler is called from PPTX export.
            JRPptxExporter pptxExporter = (JRPptxExporter)exporterContext.getExporterRef();

            // The chart is placed as an ordinary image, so a PPTX slide gets a picture rather than
            // an editable chart.
            pptxExporter.exportImage(chartImage);
        } catch (Exception e) {
            // Checked and unchecked failures alike are wrapped in JRRuntimeException, because the
            // overridden method cannot throw checked exceptions.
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
