/*
 * Exports a Fusion chart element to RTF after requiring the fusion feature. When
 * isPhantomjsConfigured returns true, the chart becomes an image from the inherited SVG image
 * producer; otherwise it becomes a replacement text element. No grid cell is involved, and the RTF
 * exporter writes the image or the text directly.
 */
package com.brirenex.jasperreports.fusion;

import java.io.IOException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.GenericElementRtfHandler;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporterContext;

public class DefaultRtfHandler extends BaseDefaultHandler implements GenericElementRtfHandler {

    public void exportElement(JRRtfExporterContext exporterContext, JRGenericPrintElement element)  {
        FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());
        
        if (isPhantomjsConfigured(exporterContext)) {
            try {
                JRPrintImage chartImage = getFusionSvgImageProducer()
                        .getImage(exporterContext, element);
                JRRtfExporter exporter = (JRRtfExporter) exporterContext.getExporter();
                
                exporter.exportImage(chartImage);
            } catch (Exception e) {
                // Any failure in producing or writing the image is wrapped in JRRuntimeException,
                // since exportElement declares no checked exceptions.
                throw new JRRuntimeException(e);
            }
        } else {
            defaultExportElement(exporterContext, element);
        }
    }
    
    /**
     * The JRException and IOException from exportText are both rethrown unchecked, so callers of
     * this method need no checked exception handling.
     */
    public void defaultExportElement(JRRtfExporterContext exporterContext, JRGenericPrintElement element) {
        JRRtfExporter exporter = (JRRtfExporter) exporterContext.getExporter();
        JRPrintText text = getTextElementReplacement(exporterContext, element);
        try {
            exporter.exportText(text);
        } catch (JRException e) {
            throw new JRRuntimeException(e);
        } catch (IOException e) {
            throw new JRRuntimeException(e);
        }
    }
}
