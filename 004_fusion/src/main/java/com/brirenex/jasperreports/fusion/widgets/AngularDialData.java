/*
 * Holds one evaluated dial of an angular gauge: its numeric value, print hyperlink and evaluated
 * properties, kept as the references that were passed in.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class AngularDialData {
	
	private final Number value;
	
	private final JRPrintHyperlink hyperlink;

	private final Map<String, Object> properties;


	public AngularDialData(Number value, JRPrintHyperlink hyperlink,
			Map<String, Object> properties) {
		super();
		this.value = value;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}


	public Number getValue() {
		return value;
	}


	public JRPrintHyperlink getHyperlink() {
		return hyperlink;
	}


	public Map<String, Object> getProperties() {
		return properties;
	}

	
}
