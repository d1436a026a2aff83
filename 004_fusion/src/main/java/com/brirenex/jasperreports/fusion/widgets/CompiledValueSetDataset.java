/*
 * Compiled form of a dataset of value sets. The base constructor compiles the common dataset
 * parts, and each design set is then rebuilt as a StandardValueSet with the same factory, in the
 * original order. clone gives the copy its own list of cloned sets. collectExpressions always
 * throws.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseElementDataset;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class CompiledValueSetDataset extends JRBaseElementDataset
	implements ValueSetDataset
{
	private static final long serialVersionUID = 1L;

	private List<ValueSet> valueSets;
	
	public CompiledValueSetDataset(ValueSetDataset dataset,
			JRBaseObjectFactory factory)
	{
		super(dataset, factory);
		
		List<ValueSet> sets = dataset.getValueSets();
		valueSets = new ArrayList<ValueSet>(sets.size());
		for (ValueSet set : sets) {
			// Rebuilding through the factory makes each set hold compiled expressions rather than
			// design ones.
			StandardValueSet valueSet = new StandardValueSet(set, factory);
			valueSets.add(valueSet);
		}
	}

	@Override
	public List<ValueSet> getValueSets()
	{
		return valueSets;
	}
	
	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object clone() 
	{
		CompiledValueSetDataset clone = (CompiledValueSetDataset) super.clone();
		// Replaces the list reference that super.clone copied, so the clone and the original don't
		// share it.
		clone.valueSets = JRCloneUtils.cloneList(valueSets);
		return clone;
	}

}
