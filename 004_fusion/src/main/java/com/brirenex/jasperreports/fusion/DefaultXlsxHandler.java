/*
 * Exports a Fusion chart element into an XLSX sheet at the given column and row after requiring
 * the fusion feature. When isPhantomjsConfigured returns true, the chart becomes an image from the
 * inherited SVG image producer. Otherwise the text of a replacement grid cell is written at the
 * same cell position.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.JRExporterGridCell;
import net.sf.jasperreports.engine.export.ooxml.GenericElementXlsxHandler;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporterContext;

public class DefaultXlsxHandler extends BaseDefaultHandler implements GenericElementXlsxHandler{

    public void exportElement(JRXlsxExporterContext exporterContext, JRGenericPrintElement element,
            JRExporterGridCell gridCell, int colIndex, int rowIndex) throws JRException {
        FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());
        
        if (isPhantomjsConfigured(exporterContext)) {
            try{
                JRPrintImage chartImage = getFusionSvgImageProducer()
                    .getImage(exporterContext, element);
            JRXlsxExporter exporter = (JRXlsxExporter) exporterContext.getExporter();
            
            // The image goes into the grid cell at colIndex and rowIndex; the remaining arguments
            // are passed as the fixed values 0, 0 and null.
            exporter.exportImage(chartImage, gridCell, colIndex, rowIndex, 0, 0, null);
            } catch (Exception e){
                throw new JRRuntimeException(e);
            }
        } else {
            defaultExportElement(exporterContext, element, gridCell, colIndex, rowIndex);
        }
    }

    public void defaultExportElement(JRXlsxExporterContext exporterContext, JRGenericPrintElement element,
            JRExporterGridCell gridCell, int colIndex, int rowIndex) throws JRException {
        JRXlsxExporter exporter = (JRXlsxExporter) exporterContext.getExporter();
        
        // The replacement cell must hold a JRPrintText, whose text is written at the original
        // colIndex and rowIndex.
        JRExporterGridCell newGridCell = getGridCellReplacement(exporterContext, element, gridCell);
        exporter.exportText((JRPrintText) newGridCell.getElement(), newGridCell, colIndex, rowIndex);
    }


    /**
     * Uses the same producer call as exportElement but skips the feature check, so a JRException
     * reaches the caller unwrapped.
     */
    @Override
    public JRPrintImage getImage(JRXlsxExporterContext exporterContext, JRGenericPrintElement element) throws JRException {
        return getFusionSvgImageProducer().getImage(exporterContext, element);
    }

}
