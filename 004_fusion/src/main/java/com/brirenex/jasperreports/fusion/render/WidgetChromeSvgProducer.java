/*
 * Supplies the Chrome-based SVG producer with its element type by mapping the generic element type
 * name through an injected widgets API type resolver.
 */
package com.brirenex.jasperreports.fusion.render;

import com.brirenex.jasperreports.fusion.widgets.WidgetsApiTypeResolver;

import net.sf.jasperreports.engine.JRGenericPrintElement;

public class WidgetChromeSvgProducer extends AbstractChromeSvgProducer {
	
	private WidgetsApiTypeResolver widgetsApiTypeResolver;


	@Override
	protected String getElementType(JRGenericPrintElement element) {
		String widgetName = element.getGenericType().getName();
		// The resolver must be set through the setter before this runs, because it is used without
		// a null check.
		return widgetsApiTypeResolver.getWidgetApiType(widgetName);
	}


	public WidgetsApiTypeResolver getWidgetsApiTypeResolver() {
		return widgetsApiTypeResolver;
	}


	public void setWidgetsApiTypeResolver(WidgetsApiTypeResolver widgetsApiTypeResolver) {
		this.widgetsApiTypeResolver = widgetsApiTypeResolver;
	}

}
