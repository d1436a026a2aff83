/*
 * Models a data table as an ordered list of columns plus Fusion properties, firing collection
 * events when either list changes. The factory constructor compiles the properties and turns every
 * source column into a StandardDatatableColumn, which in turn compiles its own items, so one call
 * compiles the whole table. clone copies both lists element by element and leaves the copy without
 * listeners.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardDatatable implements Datatable, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_PROPERTIES = "properties";
	public static final String PROPERTY_COLUMNS = "columns";

	private List<FusionProperty> properties;
	private List<DatatableColumn> columns;

	private transient JRPropertyChangeSupport eventSupport;

	/**
	 * Both lists start empty and mutable, ready for addColumn and addProperty.
	 */
	public StandardDatatable()
	{
		this.properties = new ArrayList<FusionProperty>();
		this.columns = new ArrayList<DatatableColumn>();
	}

	public StandardDatatable(Datatable datatable, JRBaseObjectFactory factory)
	{
		// collect compiled properties
		this.properties = FusionUtils.getCompiledProperties(datatable.getProperties(), factory);

		// compile columns
		List<DatatableColumn> datatableColumns = datatable.getColumns();
		// Presized to the source column count; iteration keeps order, so columns appear in the
		// same order as in the source datatable.
		this.columns = new ArrayList<DatatableColumn>(datatableColumns.size());
		for (DatatableColumn column : datatableColumns)
		{
			// Each compiled column uses the same factory, passing the compile step down to the
			// column's items.
			DatatableColumn compiledColumn = new StandardDatatableColumn(column, factory);
			this.columns.add(compiledColumn);
		}

	}

	@Override
	public List<DatatableColumn> getColumns()
	{
		return columns;
	}

	public void addColumn(DatatableColumn column)
	{
		columns.add(column);
		// The index is the appended position: adding to a table with three columns reports index
		// 3.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_COLUMNS, column,
				columns.size() - 1);
	}

	public void removeColumn(DatatableColumn column)
	{
		// Only the first equal column is removed; an absent column causes no change and no event.
		int idx = columns.indexOf(column);
		if (idx >= 0)
		{
			columns.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_COLUMNS,
					column, idx);
		}
	}

	@Override
	public List<FusionProperty> getProperties()
	{
		// Live list: direct changes through it fire no events.
		return properties;
	}

	public void addProperty(FusionProperty property)
	{
		properties.add(property);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_PROPERTIES, property,
				properties.size() - 1);
	}

	public void removeProperty(FusionProperty property)
	{
		int idx = properties.indexOf(property);
		if (idx >= 0)
		{
			properties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_PROPERTIES,
					property, idx);
		}
	}

	public JRPropertyChangeSupport getEventSupport()
	{
		// Lazy creation under a lock; being transient, the field is null after deserialization,
		// and this call rebuilds it.
		synchronized (this)
		{
			if (eventSupport == null)
			{
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}

		return eventSupport;
	}

	@Override
	public Object clone()
	{
		try
		{
			StandardDatatable clone = (StandardDatatable)super.clone();

			clone.properties = JRCloneUtils.cloneList(properties);
			// Each column is cloned as well, so the two tables hold separate column objects.
			clone.columns = JRCloneUtils.cloneList(columns);

			// Dropped so this table's listeners are not shared with the copy.
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
