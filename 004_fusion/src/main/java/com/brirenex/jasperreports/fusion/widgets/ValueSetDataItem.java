/*
 * Holds one evaluated value-set entry: its number, its label, its print hyperlink and its property
 * map, all set once in the constructor.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class ValueSetDataItem 
{
	
	private final Number value;
	private final String label;
	private final JRPrintHyperlink hyperlink;
	/**
	 * The caller's map is kept by reference, not copied.
	 */
	private Map<String, Object> properties;
	
	public ValueSetDataItem(Number value, String label,
			JRPrintHyperlink hyperlink, Map<String, Object> properties) {
		this.value = value;
		this.label = label;
		this.hyperlink = hyperlink;
		this.properties = properties;
	}

	public Number getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public JRPrintHyperlink getHyperlink() {
		return hyperlink;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
	
}
