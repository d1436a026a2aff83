/*
 * Evaluated data table column: column properties, header text and hyperlink, and evaluated items.
 * Every value is stored as given and returned unchanged.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public class DatatableColumnData
{
	
	private final Map<String, Object> columnProperties;
	private final String headerText;
	private final JRPrintHyperlink headerHyperlink;
	/**
	 * Stored as given, so changes the caller makes to the list afterwards show through getItems.
	 */
	private final List<DatatableColumnDataItem> items;
	
	public DatatableColumnData(Map<String, Object> columnProperties,
			String headerText, JRPrintHyperlink headerHyperlink,
			List<DatatableColumnDataItem> items)
	{
		this.columnProperties = columnProperties;
		this.headerText = headerText;
		this.headerHyperlink = headerHyperlink;
		this.items = items;
	}

	public Map<String, Object> getColumnProperties()
	{
		return columnProperties;
	}

	public String getHeaderText()
	{
		return headerText;
	}

	public JRPrintHyperlink getHeaderHyperlink()
	{
		return headerHyperlink;
	}

	public List<DatatableColumnDataItem> getItems()
	{
		return items;
	}
	
}
