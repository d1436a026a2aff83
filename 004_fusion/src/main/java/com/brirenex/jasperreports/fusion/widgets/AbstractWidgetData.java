/*
 * Holds a widget's evaluated properties and print hyperlink as an immutable pair of references,
 * exactly as they were passed in.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class AbstractWidgetData {

	private final Map<String,Object> properties;
	
	private final JRPrintHyperlink hyperlink;


	/**
	 * @param properties the evaluated widget properties
	 * @param hyperlink the widget hyperlink
	 */
	public AbstractWidgetData(Map<String,Object> properties, JRPrintHyperlink hyperlink) {
		this.properties = properties;
		this.hyperlink = hyperlink;
	}


	public Map<String,Object> getProperties() {
		return properties;
	}


	public JRPrintHyperlink getHyperlink() {
		return hyperlink;
	}

	
	
}
