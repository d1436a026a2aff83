package com.brirenex.jasperreports.fusion.render;

import com.brirenex.jasperreports.fusion.widgets.WidgetsApiTypeResolver;

import net.sf.jasperreports.engine.JRGenericPrintElement;

/**
 * Produces SVG for a Fusion Charts widget, resolving the widget API type
 * from the generic element type name.
 */
public class PhantomjsWidgetSvgProducer extends AbstractPhantomjsSvgProducer {

	private WidgetsApiTypeResolver widgetsApiTypeResolver;
	
	
	@Override
	protected String getElementType(JRGenericPrintElement element) {
		// The type comes from the generic element type name, not from an element parameter.
		String widgetName = element.getGenericType().getName();
		// widgetsApiTypeResolver must be set before rendering. If it is null, this call throws
		// NullPointerException.
		return widgetsApiTypeResolver.getWidgetApiType(widgetName);
	}


	public WidgetsApiTypeResolver getWidgetsApiTypeResolver() {
		return widgetsApiTypeResolver;
	}

	public void setWidgetsApiTypeResolver(
			WidgetsApiTypeResolver widgetsApiTypeResolver) {
		this.widgetsApiTypeResolver = widgetsApiTypeResolver;
	}
	
}
