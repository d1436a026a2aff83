package com.brirenex.jasperreports.fusion.render;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Interface to mark classes that can produce images for fusion charts
 * 
 *
 */
public interface FusionImageProducer {
	/**
	 * Produces an image for the given generic print element in the export context.
	 */
	JRPrintImage getImage(JRExporterContext exporterContext,
			JRGenericPrintElement element) throws JRException;
}
