/*
 * Maps a widget type name to its API type through a map that is configured with setWidgetTypes.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Map;

public class WidgetsApiTypeResolver
{
	
	private Map<String, String> widgetTypes;
	
	public String getWidgetApiType(String jrWidgetType)
	{
		// Returns null for an unmapped name. If setWidgetTypes was never called, this throws
		// NullPointerException.
		return widgetTypes.get(jrWidgetType);
	}

	public Map<String, String> getWidgetTypes()
	{
		return widgetTypes;
	}

	public void setWidgetTypes(Map<String, String> widgetTypes)
	{
		this.widgetTypes = widgetTypes;
	}
	
}
