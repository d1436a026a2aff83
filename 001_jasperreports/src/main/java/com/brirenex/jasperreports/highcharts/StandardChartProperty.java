/*
 * Holds one chart property as read from the report design: a name plus either a fixed text value
 * or an expression. clone makes a copy that gets its own copy of the expression, so a filled or
 * edited copy never changes the design's expression.
 */
package com.brirenex.jasperreports.highcharts;

import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * A chart property as the JRXML holds it: a name with a literal value or a value expression.
 */
public class StandardChartProperty implements ChartProperty, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private JRExpression valueExpression;

	public StandardChartProperty()
	{
	}

	public StandardChartProperty(String name, String value, JRExpression valueExpression)
	{
		this.name = name;
		this.value = value;
		this.valueExpression = valueExpression;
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
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public JRExpression getValueExpression()
	{
		return valueExpression;
	}

	public void setValueExpression(JRExpression valueExpression)
	{
		this.valueExpression = valueExpression;
	}

	@Override
	public Object clone()
	{
		try
		{
			StandardChartProperty clone = (StandardChartProperty) super.clone();
			// super.clone copies the fields one by one, and the Strings cannot change, so only the
			// expression needs cloning; JRCloneUtils.nullSafeClone passes a null expression
			// through as null.
			clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			// The checked exception is rethrown as the engine's unchecked exception, so clone can
			// keep its plain Object signature.
			throw new JRRuntimeException(e);
		}
	}
}
