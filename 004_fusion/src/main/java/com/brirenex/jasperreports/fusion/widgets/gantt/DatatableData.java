/*
 * Evaluated data table: the table properties plus the evaluated columns, both kept as passed in.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import java.util.List;
import java.util.Map;

public class DatatableData
{

	private final Map<String, Object> properties;
	private final List<DatatableColumnData> columns;
	
	public DatatableData(Map<String, Object> properties,
			List<DatatableColumnData> columns)
	{
		this.properties = properties;
		this.columns = columns;
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}

	public List<DatatableColumnData> getColumns()
	{
		return columns;
	}
	
}
