package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.BaseJsonHandler;

import net.sf.jasperreports.engine.JRGenericPrintElement;

public class WidgetsHtmlHandler extends BaseJsonHandler
{
	
	private WidgetsApiTypeResolver widgetsApiTypeResolver;

	@Override
	protected String getFusionType()
	{
		return "fusionWidget";
	}

	/**
	 * Maps the generic element type name to the widget API type. This gives null when the name has
	 * no mapping.
	 */
	@Override
	protected String getElementType(JRGenericPrintElement element)
	{
		String widgetName = element.getGenericType().getName();
		return widgetsApiTypeResolver.getWidgetApiType(widgetName);
	}

	public WidgetsApiTypeResolver getWidgetsApiTypeResolver()
	{
		return widgetsApiTypeResolver;
	}

	public void setWidgetsApiTypeResolver(
			WidgetsApiTypeResolver widgetsApiTypeResolver)
	{
		// The resolver must be set before getElementType is called.
		this.widgetsApiTypeResolver = widgetsApiTypeResolver;
	}
	
}
