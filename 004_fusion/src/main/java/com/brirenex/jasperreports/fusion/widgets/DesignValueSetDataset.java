package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.design.JRDesignElementDataset;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Implementation of the {@link ValueSetDataset} element dataset for the report designer.
 */
public class DesignValueSetDataset extends JRDesignElementDataset implements ValueSetDataset
{
	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_VALUE_SETS = "valueSets";

	/**
	 * getValueSets() returns this list itself, so changes made through it fire no events.
	 */
	private List<ValueSet> valueSets = new ArrayList<ValueSet>();

	@Override
	public List<ValueSet> getValueSets()
	{
		return valueSets;
	}

	/**
	 * Adds a value set.
	 * 
	 * @param set the value set
	 */
	public void addValueSet(ValueSet set)
	{
		valueSets.add(set);

		// The index reported is that of the set just appended, which is the last position.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_VALUE_SETS, 
				set, valueSets.size() - 1);
	}

	/**
	 * Removes a value set.
	 * 
	 * @param set the value set
	 */
	public void removeValueSet(ValueSet set)
	{
		// Only the first equal set is removed; if it is absent nothing changes and no event fires.
		int idx = valueSets.indexOf(set);
		if (idx >= 0)
		{
			valueSets.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_VALUE_SETS, 
					set, idx);
		}
	}

	/**
	 * This method is not implemented for datasets.
	 * 
	 * @param collector not used
	 */
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Object clone()
	{
		DesignValueSetDataset clone = (DesignValueSetDataset) super.clone();
		// super.clone() copies the field reference, so the list is replaced with the result of
		// cloneList.
		clone.valueSets = JRCloneUtils.cloneList(valueSets);
		return clone;
	}
}
