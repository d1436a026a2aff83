/*
 * Provides the widget-specific parts of the JSON-based HTML export. These are the fixed fusion
 * type, the render-type property key, the element type, and the flash URL. The element type and
 * the flash URL are both looked up by the element's generic type name. Both resolvers come from
 * setters and must be set before export.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.BaseJsonHandler;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;

public class WidgetsHtmlHandler extends BaseJsonHandler
{
	
	/**
	 * Name of the property that BaseJsonHandler reads to choose how widgets are rendered.
	 */
	public static final String PROPERTY_RENDER_TYPE = "com.brirenex.jasperreports.fusion.widgets.render.type";

	private WidgetsApiTypeResolver widgetsApiTypeResolver;
	private WidgetsFlashLocationResolver flashLocationResolver;

	@Override
	protected String getFusionType()
	{
		return "fusionWidget";
	}

	@Override
	protected String getElementType(JRGenericPrintElement element)
	{
		String widgetName = element.getGenericType().getName();
		// Gives null when the resolver has no mapping for the widget name.
		return widgetsApiTypeResolver.getWidgetApiType(widgetName);
	}

	@Override
	protected String getRenderTypeProperty()
	{
		return PROPERTY_RENDER_TYPE;
	}

	@Override
	protected String getSwfUrl(JRHtmlExporterContext exporterContext, JRGenericPrintElement element)
	{
		// Passes the exporter context so the resolver can build the location for this export.
		return flashLocationResolver.getWidgetFlashLocation(exporterContext, element.getGenericType().getName());
	}

	public WidgetsFlashLocationResolver getFlashLocationResolver()
	{
		return flashLocationResolver;
	}

	public void setFlashLocationResolver(WidgetsFlashLocationResolver flashLocationResolver)
	{
		this.flashLocationResolver = flashLocationResolver;
	}

	public WidgetsApiTypeResolver getWidgetsApiTypeResolver()
	{
		return widgetsApiTypeResolver;
	}

	public void setWidgetsApiTypeResolver(
			WidgetsApiTypeResolver widgetsApiTypeResolver)
	{
		this.widgetsApiTypeResolver = widgetsApiTypeResolver;
	}
	
}
