/*
 * Compiled form of a spark dataset. The base constructor compiles the common dataset parts, and
 * this class then converts each value expression through the object factory. clone gives the copy
 * its own list of cloned expressions. collectExpressions is not supported and always throws.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseElementDataset;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class CompiledSparkDataset extends JRBaseElementDataset
	implements SparkDataset
{
	private static final long serialVersionUID = 1L;

	private List<JRExpression> valueExpressions;
	
	public CompiledSparkDataset(SparkDataset dataset,
			JRBaseObjectFactory factory)
	{
		super(dataset, factory);
		
		List<JRExpression> datasetExpressions = dataset.getValueExpressions();
		// The list is sized to the design list, since it ends up with one compiled expression per
		// design expression, in the same order.
		valueExpressions = new ArrayList<JRExpression>(datasetExpressions.size());
		for (JRExpression expression : datasetExpressions) {
			valueExpressions.add(factory.getExpression(expression));
		}
	}

	@Override
	public List<JRExpression> getValueExpressions()
	{
		return valueExpressions;
	}
	
	@Override
	public void collectExpressions(JRExpressionCollector collector)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object clone() 
	{
		// super.clone copies only the list reference, so the list is replaced next to keep the two
		// objects from sharing it.
		CompiledSparkDataset clone = (CompiledSparkDataset) super.clone();
		clone.valueExpressions = JRCloneUtils.cloneList(valueExpressions);
		return clone;
	}

}
