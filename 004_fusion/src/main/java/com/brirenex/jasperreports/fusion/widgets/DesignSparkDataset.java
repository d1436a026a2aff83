package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.design.JRDesignElementDataset;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Implementation of the {@link SparkDataset} element dataset for the report designer.
 */
public class DesignSparkDataset extends JRDesignElementDataset implements SparkDataset
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_VALUE_EXPRESSIONS = "valueExpressions";

	/**
	 * getValueExpressions() returns this list itself, so changes made through it fire no events.
	 * Event indexes refer to positions in this list.
	 */
	private List<JRExpression> valueExpressions = new ArrayList<JRExpression>();

	@Override
	public List<JRExpression> getValueExpressions()
	{
		return valueExpressions;
	}

	/**
	 * Adds an element to the value expressions list.
	 * 
	 * @param expression the expression
	 */
	public void addValueExpression(JRExpression expression)
	{
		valueExpressions.add(expression);

		// The index reported is that of the element just appended, which is the last position.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_VALUE_EXPRESSIONS, 
				expression, valueExpressions.size() - 1);
	}

	/**
	 * Removes an element from the value expressions list.
	 * 
	 * @param expression the expression
	 */
	public void removeValueExpression(JRExpression expression)
	{
		// Only the first equal element is removed; if none is found nothing changes and no event
		// fires.
		int idx = valueExpressions.indexOf(expression);
		if (idx >= 0)
		{
			valueExpressions.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_VALUE_EXPRESSIONS, 
					expression, idx);
		}
	}
	
	/**
	 * This method is not implemented for datasets.
	 * 
	 * @param collector not used
	 */
	public void collectExpressions(JRExpressionCollector collector)
	{
		// Callers must not pass this dataset to expression collection, because this always throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object clone()
	{
		DesignSparkDataset clone = (DesignSparkDataset) super.clone();
		// super.clone() copies the field reference, so the list is replaced with the result of
		// cloneList so that the clone and the original do not share it.
		clone.valueExpressions = JRCloneUtils.cloneList(valueExpressions);
		return clone;
	}
}
