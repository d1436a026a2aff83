/*
 * Represents one data table column: a header text expression, a header hyperlink, column-level
 * Fusion properties and an ordered list of items. The factory constructor compiles the header
 * parts and properties and wraps every source item in a StandardDatatableColumnItem. Mutators fire
 * property or collection events through lazily created support, and clone copies the properties,
 * header parts and items.
 */
package com.brirenex.jasperreports.fusion.widgets.gantt;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardDatatableColumn implements DatatableColumn, Serializable, JRChangeEventsSupport
{
	private static final long serialVersionUID = 1L;

	/**
	 * These event names are private, so listeners must match the literal strings such as
	 * columnProperties or items.
	 */
	private static final String PROPERTY_COLUMN_PROPERTIES = "columnProperties";
	private static final String PROPERTY_HEADER_TEXT_EXPRESSION = "headerTextExpression";
	private static final String PROPERTY_HEADER_HYPERLINK = "headerHyperlink";
	private static final String PROPERTY_ITEMS = "items";

	private List<FusionProperty> columnProperties;
	private JRExpression headerTextExpression;
	private JRHyperlink headerHyperlink;
	private List<DatatableColumnItem> items;

	private transient JRPropertyChangeSupport eventSupport;

	/**
	 * Empty lists let addColumnProperty and addItem run without null checks; the header expression
	 * and hyperlink start null.
	 */
	public StandardDatatableColumn()
	{
		this.columnProperties = new ArrayList<FusionProperty>();
		this.items = new ArrayList<DatatableColumnItem>();
	}

	/**
	 * Requires a non-null source whose getItems is non-null, since its size is read; item order is
	 * kept one to one.
	 */
	public StandardDatatableColumn(DatatableColumn column, JRBaseObjectFactory factory)
	{
		// collect compiled column properties
		this.columnProperties = FusionUtils.getCompiledProperties(column.getColumnProperties(), factory);

		this.headerTextExpression = factory.getExpression(column.getHeaderTextExpression());
		this.headerHyperlink = factory.getHyperlink(column.getHeaderHyperlink());

		// compile items
		List<DatatableColumnItem> columnItems = column.getItems();
		this.items = new ArrayList<DatatableColumnItem>(columnItems.size());
		for (DatatableColumnItem item : columnItems)
		{
			// Items become StandardDatatableColumnItem regardless of their source type, compiled
			// with the same factory.
			StandardDatatableColumnItem compiledItem = new StandardDatatableColumnItem(item, factory);
			this.items.add(compiledItem);
		}
	}

	public JRPropertyChangeSupport getEventSupport()
	{
		// Locked so concurrent first calls install one shared support; the field is transient, so
		// it is recreated on first use after deserialization or clone.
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
			StandardDatatableColumn clone = (StandardDatatableColumn)super.clone();

			// super.clone shares references, so the lists and header parts are replaced with
			// cloned copies; nullSafeClone keeps null header values null.
			clone.columnProperties = JRCloneUtils.cloneList(columnProperties);

			clone.headerTextExpression = JRCloneUtils.nullSafeClone(
					this.headerTextExpression);
			clone.headerHyperlink = JRCloneUtils.nullSafeClone(
					this.headerHyperlink);
			clone.items = JRCloneUtils.cloneList(items);

			// Cleared so the copy does not inherit this column's listeners.
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}

	@Override
	public JRExpression getHeaderTextExpression()
	{
		return headerTextExpression;
	}

	public void setHeaderTextExpression(JRExpression headerTextExpression)
	{
		// The old value is captured before the assignment so the event holds both; no event fires
		// when they are equal and non-null.
		Object old = this.headerTextExpression;
		this.headerTextExpression = headerTextExpression;
		getEventSupport().firePropertyChange(PROPERTY_HEADER_TEXT_EXPRESSION,
				old, this.headerTextExpression);
	}

	@Override
	public JRHyperlink getHeaderHyperlink()
	{
		return headerHyperlink;
	}

	public void setHeaderHyperlink(JRHyperlink headerHyperlink)
	{
		Object old = this.headerHyperlink;
		this.headerHyperlink = headerHyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HEADER_HYPERLINK,
				old, this.headerHyperlink);
	}

	@Override
	public List<FusionProperty> getColumnProperties()
	{
		// Live list: editing it directly skips the change events.
		return columnProperties;
	}

	public void addColumnProperty(FusionProperty property)
	{
		columnProperties.add(property);
		// Reports the appended slot, size minus one, for example index 1 when one property was
		// already present.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_COLUMN_PROPERTIES,
				property, columnProperties.size() - 1);
	}

	public void removeColumnProperty(FusionProperty property)
	{
		// Removes the first equal entry only; when it is absent, nothing changes and no event
		// fires.
		int idx = columnProperties.indexOf(property);
		if (idx >= 0)
		{
			columnProperties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_COLUMN_PROPERTIES,
					property, idx);
		}
	}

	@Override
	public List<DatatableColumnItem> getItems()
	{
		return items;
	}

	public void addItem(DatatableColumnItem item)
	{
		items.add(item);
		// Same index rule as for properties: the new item's position at the end of the list.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_ITEMS, item, items.size() - 1);
	}

	public void removeItem(DatatableColumnItem item)
	{
		// The index is captured before removal so listeners learn the slot the item occupied.
		int idx = items.indexOf(item);
		if (idx >= 0)
		{
			items.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_ITEMS, item, idx);
		}
	}
}
