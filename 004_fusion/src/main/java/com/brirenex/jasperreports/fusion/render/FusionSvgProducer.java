package com.brirenex.jasperreports.fusion.render;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRExporterContext;

/**
 * Interface to mark classes that can produce svg for fusion charts
 * 
 *
 */
public interface FusionSvgProducer {
	/**
	 * May return null, as AbstractPhantomjsSvgProducer does when it is not configured.
	 */
	String getSvg(JRExporterContext exporterContext,
			JRGenericPrintElement element) throws JRException;
}
