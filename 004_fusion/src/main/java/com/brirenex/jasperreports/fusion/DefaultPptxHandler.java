/*
 * Exports a Fusion element to PPTX. After the feature check, it renders the chart to an image
 * through the SVG image producer when PhantomJS is configured, and otherwise writes a text
 * replacement.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.ooxml.GenericElementPptxHandler;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRPptxExporterContext;

public class DefaultPptxHandler extends BaseDefaultHandler implements GenericElementPptxHandler
{
	public void exportElement(JRPptxExporterContext exporterContext, JRGenericPrintElement element)
	{
		FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());

		if (isPhantomjsConfigured(exporterContext))
		{
			try 
			{
				JRPrintImage chartImage = getFusionSvgImageProducer().getImage(exporterContext, element);
				JRPptxExporter exporter = (JRPptxExporter)exporterContext.getExporterRef();
				exporter.exportImage(chartImage);
			}
			catch (Exception e)
			{
				// Any exception, checked or not, is wrapped in JRRuntimeException, so callers see
				// a single unchecked type.
				throw new JRRuntimeException(e);
			}
		}
		else
		{
			defaultExportElement(exporterContext, element);
		}
	}

	/**
	 * The exporter reference must be a JRPptxExporter, or the cast fails with ClassCastException.
	 */
	public void defaultExportElement(JRPptxExporterContext exporterContext, JRGenericPrintElement element)
	{
		JRPptxExporter exporter = (JRPptxExporter)exporterContext.getExporterRef();
		exporter.exportText(getTextElementReplacement(exporterContext, element));

	}
}
