/*
 * Pairs a property name with the expression that yields its value. The no-argument constructor and
 * the setters let it be built step by step, and clone gives a copy that does not share its
 * expression.
 */
package com.brirenex.jasperreports.fusion;

import java.io.Serializable;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * A named property whose value comes from an expression.
 */
public class StandardFusionProperty implements FusionProperty, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private JRExpression valueExpression;

	public StandardFusionProperty()
	{
	}

	public StandardFusionProperty(String name, JRExpression valueExpression)
	{
		this.name = name;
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
			// super.clone copies the fields as they are, so the name string is shared and the
			// expression has to be cloned on its own. nullSafeClone leaves a null expression null.
			StandardFusionProperty clone = (StandardFusionProperty) super.clone();
			clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
