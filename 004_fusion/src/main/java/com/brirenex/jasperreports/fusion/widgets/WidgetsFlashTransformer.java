/*
 * Supplies the flash variables and the movie URL for a widget element. The variables carry the
 * element's size and its "dataXML" parameter. The URL comes from the injected resolver, keyed by
 * the element's generic type name, and that resolver must be set before getSwfUrl runs.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.BaseFlashTransformer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.GenericElementTransformerContext;

public class WidgetsFlashTransformer extends BaseFlashTransformer
{

	private WidgetsFlashLocationResolver flashLocationResolver;
	
	protected Map getFlashVariables(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		String dataXML = (String) element.getParameterValue("dataXML");
		
		// LinkedHashMap keeps insertion order; the size keys here differ from the ones the map
		// transformer uses.
		Map vars = new LinkedHashMap();
		vars.put("chartWidth", new Integer(element.getWidth()));
		vars.put("chartHeight", new Integer(element.getHeight()));
		vars.put("dataXML", dataXML);
		vars.put("mode", "flex");
	
		return vars;
	}
	
	protected String getSwfUrl(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		// The generic type name is the key into the file-name map of AbstractFlashLocationResolver
		// subclasses, and request-based resolvers decline in this overload.
		String flashURL = flashLocationResolver.getWidgetFlashLocation(
				context.getJasperReportsContext(),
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
