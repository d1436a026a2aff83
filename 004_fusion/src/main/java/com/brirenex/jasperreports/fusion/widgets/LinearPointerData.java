/*
 * Evaluated state of one linear gauge pointer: its numeric value, print hyperlink and evaluated
 * properties. FillLinearGauge builds one only when the value is not null.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class LinearPointerData
{
	private final Number value;
	private final JRPrintHyperlink hyperlink;
	private final Map<String, Object> properties; 
	
	public LinearPointerData(Number value, JRPrintHyperlink hyperlink,
			Map<String, Object> properties)
	{
		this.value = value;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}

	public Number getValue()
	{
		return value;
	}

	public JRPrintHyperlink getHyperlink()
	{
		return hyperlink;
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}
	
}
