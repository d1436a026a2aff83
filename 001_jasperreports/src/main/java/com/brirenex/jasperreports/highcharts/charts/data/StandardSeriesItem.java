/*
 * A single data point of a chart series: name, coordinates, value, tree links (id, parent), colour
 * value and padding, plus optional extra properties. The extra properties are made only when
 * something is first written. Until then getItemProperties hands out a lazy wrapper, which calls
 * properties(true) when it needs storage. That storage is keyed by the item property names of the
 * owning series.
 */
package com.brirenex.jasperreports.highcharts.charts.data;

import java.io.Serializable;

/**
 * A series item created by its series; its properties are indexed by the series' item property
 * names.
 */
public class StandardSeriesItem implements SeriesItem, Serializable, LazyDataProperties.PropertyOwner
{
	private static final long serialVersionUID = 1L;

	/**
	 * The owning series; its item property names decide which keys the item's extra properties can
	 * hold.
	 */
	private final StandardDataSeries series;
	private String name;
	private Number x;
	private Number y;
	private Number z;
	private Number value;
	private String id;
	private String parent;
	private String fullName;
	private Number colorValue;
	private Integer pointPadding;
	/**
	 * Stays null until a property is written, so items without extra properties carry no map.
	 */
	private DataProperties properties;

	public StandardSeriesItem(StandardDataSeries series)
	{
		this.series = series;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public Number getX()
	{
		return x;
	}

	public void setX(Number x)
	{
		this.x = x;
	}

	@Override
	public Number getY()
	{
		return y;
	}

	public void setY(Number y)
	{
		this.y = y;
	}

	@Override
	public Number getZ()
	{
		return z;
	}

	public void setZ(Number z)
	{
		this.z = z;
	}

	@Override
	public Number getValue()
	{
		return value;
	}

	public void setValue(Number value)
	{
		this.value = value;
	}

	@Override
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@Override
	public String getParent()
	{
		return parent;
	}

	public void setParent(String parent)
	{
		this.parent = parent;
	}

	@Override
	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	@Override
	public Number getColorValue()
	{
		return colorValue;
	}

	public void setColorValue(Number colorValue)
	{
		this.colorValue = colorValue;
	}

	@Override
	public Integer getPointPadding()
	{
		return pointPadding;
	}

	public void setPointPadding(Integer pointPadding)
	{
		this.pointPadding = pointPadding;
	}

	@Override
	public DataProperties getItemProperties()
	{
		// as for the series' own properties: a lazy wrapper until the first property is set
		return properties != null ? properties : new LazyDataProperties(this);
	}

	@Override
	public DataProperties properties(boolean create)
	{
		// A read-only caller passes false and gets null back without allocating; only a write with
		// create true builds the storage.
		if (properties == null && create)
		{
			// The names are taken from the series when the first property is set, so names added
			// to the series afterwards are not seen by this item's storage.
			properties = new DataPropertyValues(series.getItemPropertyNames());
		}
		return properties;
	}
}
