/*
 * Provides the flash variables and the movie location for a widget element exported to PDF. The
 * data XML has its links resolved with a null link resolver, is then encoded, and is placed in a
 * single dataXML variable. The location comes from the injected resolver, keyed by the element's
 * generic type name.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.BasePdfHandler;
import com.brirenex.jasperreports.fusion.NullLinkResolver;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.FlashPrintElement;
import net.sf.jasperreports.engine.export.JRPdfExporterContext;
import net.sf.jasperreports.engine.util.FlashUtils;

public class WidgetsPdfHandler extends BasePdfHandler
{

	private WidgetsFlashLocationResolver flashLocationResolver;

	protected String getFlashVars(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		String dataXML = (String) element.getParameterValue("dataXML");

		// Links are resolved before encoding so the resolver sees the raw XML instead of encoded
		// text.
		dataXML = FlashPrintElement.resolveLinks(dataXML, element, NullLinkResolver.getInstance(), false);
		dataXML = FlashUtils.encodeFlashVariable(dataXML);

		// The returned string starts with the ampersand, so an encoded value X gives "&dataXML=X".
		String flashVars = "&dataXML=" + dataXML;

		return flashVars;
	}
	
	protected String getSwfLocation(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		// The exporter-context overload lets request-based resolvers such as
		// ContextFlashLocationResolver supply a location.
		String flashURL = flashLocationResolver.getWidgetFlashLocation(
				exporterContext,
				element.getGenericType().getName());
		return flashURL;
	}

	public WidgetsFlashLocationResolver getFlashLocationResolver()
	{
		return flashLocationResolver;
	}

	public void setFlashLocationResolver(WidgetsFlashLocationResolver flashLocationResolver)
	{
		this.flashLocationResolver = flashLocationResolver;
	}

}
