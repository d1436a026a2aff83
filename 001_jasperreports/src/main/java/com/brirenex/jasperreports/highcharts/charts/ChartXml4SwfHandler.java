/*
 * Renders a generic chart element to a print image through a pluggable producer, then passes that
 * image to the XML exporter's own image output, so the chart appears in XML export as an ordinary
 * image. The producer is held in a field filled through the setter and must be set before
 * exportElement runs.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.render.ChartImageProducer;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.GenericElementXmlHandler;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.JRXmlExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartXml4SwfHandler implements GenericElementXmlHandler {

    private static final Log log = LogFactory.getLog(ChartXml4SwfHandler.class);

    /**
     * Null until setChartImageProducer is called.
     */
    private ChartImageProducer chartImageProducer;

    @Override
    public boolean toExport(JRGenericPrintElement jrGenericPrintElement) {
        // Accepts every element unconditionally, so each one handed to this handler goes on to
        // exportElement.
        return true;
    }

    @Override
    public void exportElement(JRXmlExporterContext jrXmlExporterContext, JRGenericPrintElement genericElement) {
        // The guard skips building the message string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("Exporting to Xml4Swf " + genericElement);
        }

        try {
            JRPrintImage chartImage = chartImageProducer.getChartImage(jrXmlExporterContext, genericElement);

            // The exporter reference is cast without a check, so this handler works only when
            // registered for the XML exporter; any other exporter fails with a
            // ClassCastException.
            JRXmlExporter exporter = (JRXmlExporter) jrXmlExporterContext.getExporterRef();
            exporter.exportImage(chartImage);
        } catch (Exception e) {
            // Any failure, including a null producer, propagates as an unchecked
            // JRRuntimeException wrapping the original cause.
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
