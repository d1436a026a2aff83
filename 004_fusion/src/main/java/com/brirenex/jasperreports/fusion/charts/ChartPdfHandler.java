/*
 * Supplies the PDF handler base with the Flash variables and SWF location of a fusion chart
 * element. The variables come from the "dataXML" parameter: its links are resolved with the null
 * link resolver, then encoded as a Flash variable. The location comes from the injected resolver,
 * keyed by the "type" and "multiSeries" parameters, and both must be set.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.BasePdfHandler;
import com.brirenex.jasperreports.fusion.NullLinkResolver;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.FlashPrintElement;
import net.sf.jasperreports.engine.export.JRPdfExporterContext;
import net.sf.jasperreports.engine.util.FlashUtils;

public class ChartPdfHandler extends BasePdfHandler
{
	
	private ChartFlashLocationResolver flashLocationResolver;

	protected String getFlashVars(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		String dataXML = (String) element.getParameterValue("dataXML");
		dataXML = FlashPrintElement.resolveLinks(dataXML, element, NullLinkResolver.getInstance(), false);
		dataXML = FlashUtils.encodeFlashVariable(dataXML);

		// The result is a single query-style pair, for example "&dataXML=" followed by the encoded
		// XML.
		String flashVars = "&dataXML=" + dataXML;
		return flashVars;
	}
	
	protected String getSwfLocation(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		String type = (String)element.getParameterValue("type");
		Boolean multiSeries = (Boolean)element.getParameterValue("multiSeries");
		
		String flashURL = flashLocationResolver.getChartFlashLocation(exporterContext, type, multiSeries.booleanValue());
		return flashURL;
	}

	
	public ChartFlashLocationResolver getFlashLocationResolver()
	{
		return flashLocationResolver;
	}

	
	public void setFlashLocationResolver(ChartFlashLocationResolver flashLocationResolver)
	{
		this.flashLocationResolver = flashLocationResolver;
	}
	
}
