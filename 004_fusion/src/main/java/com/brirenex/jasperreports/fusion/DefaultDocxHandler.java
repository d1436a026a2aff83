/*
 * Exports a Fusion chart element into a DOCX document after requiring the fusion feature. When the
 * inherited isPhantomjsConfigured check returns true, the inherited SVG image producer renders the
 * chart as an image placed in the element's grid cell. Otherwise a replacement grid cell is
 * obtained, and its text is exported in place of the chart.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.JRExporterGridCell;
import net.sf.jasperreports.engine.export.ooxml.GenericElementDocxHandler;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporterContext;

public class DefaultDocxHandler extends BaseDefaultHandler implements GenericElementDocxHandler {

    @Override
    public void exportElement(JRDocxExporterContext exporterContext,
            JRGenericPrintElement element, JRExporterGridCell gridCell) {
        FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());
        
        if (isPhantomjsConfigured(exporterContext)) {
            try {
                JRPrintImage chartImage = getFusionSvgImageProducer().getImage(exporterContext, element);
                ((JRDocxExporter)exporterContext.getExporter()).exportImage(exporterContext.getTableHelper(), chartImage, gridCell);
            } catch (Exception e) {
                // Any failure, checked or not, is rethrown as JRRuntimeException because
                // exportElement declares no checked exceptions.
                throw new JRRuntimeException(e);
            }
        } else {
            defaultExportElement(exporterContext, element, gridCell);
        }
    }
    
    public void defaultExportElement(JRDocxExporterContext exporterContext, JRGenericPrintElement element,
            JRExporterGridCell gridCell) {
        JRDocxExporter exporter = (JRDocxExporter) exporterContext.getExporter();
        
        // The replacement cell's element is cast to JRPrintText, so it must hold a text element or
        // the cast fails.
        JRExporterGridCell newGridCell = getGridCellReplacement(exporterContext, element, gridCell);
        exporter.exportText(exporterContext.getTableHelper(), (JRPrintText) newGridCell.getElement(), newGridCell);
    }
    
    
    /**
     * Produces the same image as the image branch of exportElement, but skips the feature check
     * and lets JRException propagate.
     */
    public JRPrintImage getImage(JRDocxExporterContext exporterContext,
            JRGenericPrintElement element) throws JRException {
        return getFusionSvgImageProducer().getImage(exporterContext, element);
    }
}
