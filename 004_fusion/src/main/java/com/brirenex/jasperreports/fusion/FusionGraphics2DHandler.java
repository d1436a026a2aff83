/*
 * Draws a Fusion element onto a Graphics2D target during Graphics2D export. After the feature
 * check, a PhantomJS setup yields a chart image from the SVG image producer, drawn by the
 * exporter's image drawer. Otherwise a text replacement is drawn by the exporter's text drawer.
 * Both paths place the result at the same offset and need the exporter reference to be a
 * JRGraphics2DExporter.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Graphics2D;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.GenericElementGraphics2DHandler;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterContext;
import net.sf.jasperreports.engine.export.draw.ImageDrawer;
import net.sf.jasperreports.engine.export.draw.Offset;
import net.sf.jasperreports.engine.export.draw.TextDrawer;

public class FusionGraphics2DHandler extends BaseDefaultHandler implements GenericElementGraphics2DHandler
{
	public void exportElement(
		JRGraphics2DExporterContext context, 
		JRGenericPrintElement element,
		Graphics2D grx, 
		Offset offset
		)
	{
		FusionUtils.requireFusionFeature(context.getJasperReportsContext());

		if (isPhantomjsConfigured(context))
		{
			try 
			{
				JRPrintImage chartImage = getFusionSvgImageProducer().getImage(context, element);
				JRGraphics2DExporter exporter = (JRGraphics2DExporter)context.getExporterRef();
				ImageDrawer imageDrawer = exporter.getDrawVisitor().getImageDrawer();
				imageDrawer.draw(grx, chartImage, offset.getX(), offset.getY());
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}
		else
		{
			exportFallback(context, element, grx, offset);
		}
	}


	/**
	 * Draws the same getTextElementReplacement text that the PPTX handler writes as its fallback.
	 */
	private void exportFallback(JRGraphics2DExporterContext context, JRGenericPrintElement element, Graphics2D grx, Offset offset)
	{
		JRPrintText text = getTextElementReplacement(context, element);
		
		JRGraphics2DExporter exporter = (JRGraphics2DExporter)context.getExporterRef();
		TextDrawer textDrawer = exporter.getDrawVisitor().getTextDrawer();
		textDrawer.draw(grx, text, offset.getX(), offset.getY());
	}
	
}
