/*
 * Flash transformer for fusion charts. The SWF URL comes from the injected location resolver,
 * using the element's "type" and "multiSeries" parameters. The Flash variables carry the element
 * size, its "dataXML" parameter and a fixed "flex" mode. The resolver must be set before
 * transformElement runs.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.BaseFlashTransformer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.GenericElementTransformerContext;

public class ChartFlashTransformer extends BaseFlashTransformer
{
	
	private ChartFlashLocationResolver flashLocationResolver;

	protected String getSwfUrl(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		String type = (String)element.getParameterValue("type");
		// The "multiSeries" parameter must be present, because a null Boolean throws when it is
		// unboxed below.
		Boolean multiSeries = (Boolean)element.getParameterValue("multiSeries");

		String flashURL = flashLocationResolver.getChartFlashLocation(context.getJasperReportsContext(), type, multiSeries.booleanValue());
		return flashURL;
	}

	protected Map getFlashVariables(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		String dataXML = (String)element.getParameterValue("dataXML");

		// A LinkedHashMap keeps the variables in insertion order: width, height, dataXML, mode.
		Map flashVars = new LinkedHashMap();

		flashVars.put("chartWidth", new Integer(element.getWidth()));
		flashVars.put("chartHeight", new Integer(element.getHeight()));
		flashVars.put("dataXML", dataXML);
		flashVars.put("mode", "flex");
		
		return flashVars;
	}
	
	public boolean toExport(JRGenericPrintElement element)
    {
		return true;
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
