/*
 * Turns a generic print element into a Flash print element. It first requires the fusion feature,
 * then asks the subclass for the SWF URL and the Flash variables. It collects every parameter
 * whose value is a JRPrintHyperlink and passes all three to FlashPrintElement.makeFlashElement.
 * Subclasses supply only the URL and the variable map.
 */
package com.brirenex.jasperreports.fusion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.export.FlashPrintElement;
import net.sf.jasperreports.engine.export.GenericElementTransformer;
import net.sf.jasperreports.engine.export.GenericElementTransformerContext;

public abstract class BaseFlashTransformer implements GenericElementTransformer
{

	public JRPrintElement transformElement(GenericElementTransformerContext context, JRGenericPrintElement element)
	{
		FusionUtils.requireFusionFeature(DefaultJasperReportsContext.getInstance());
		
		String swfUrl = getSwfUrl(context, element);
		
		Map<String, Object> flashVars = getFlashVariables(context, element);
		
		Map<String, Object> elementHyperlinks = new HashMap<String, Object>();
		
		// Only parameters holding a hyperlink are copied, keyed by parameter name; all other
		// parameters stay out of this map.
		for (Iterator<String> it = element.getParameterNames().iterator(); it.hasNext();)
		{
			String name = it.next();
			Object value = element.getParameterValue(name);
			if (value instanceof JRPrintHyperlink)
			{
				elementHyperlinks.put(name, value);
			}
		}
		
		JRGenericPrintElement flashPrintElement = FlashPrintElement.makeFlashElement(
				element, swfUrl, flashVars, elementHyperlinks);
		// The ignore-size property is set to "true" on the new Flash element, not on the source
		// element.
		flashPrintElement.getPropertiesMap().setProperty("net.sf.jasperreports.export.swf.ignore.size", "true");
		
		return flashPrintElement;
	}

	protected abstract String getSwfUrl(GenericElementTransformerContext context, JRGenericPrintElement element);

	protected abstract Map<String, Object> getFlashVariables(GenericElementTransformerContext context, JRGenericPrintElement element);
	
	/**
	 * Returns true for every element, so a caller that checks toExport before transforming always
	 * transforms.
	 */
	public boolean toExport(JRGenericPrintElement element)
    {
		return true;
    }

}
