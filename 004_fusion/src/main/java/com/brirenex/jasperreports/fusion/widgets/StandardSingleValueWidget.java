/*
 * Holds a single-value widget's value expression and an optional values dataset on top of the
 * common widget component. The copy constructor turns a design-time widget into its compiled form:
 * it converts the expression through the object factory and wraps the dataset in
 * CompiledWidgetDataset. The setters announce each change under the matching PROPERTY_ name, and
 * clone deep-copies both fields.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardSingleValueWidget extends AbstractWidgetComponent implements
		SingleValueWidget {

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_VALUE_EXPRESSION = "valueExpression";

	public static final String PROPERTY_VALUES_DATASET = "valuesDataset";

	private JRExpression valueExpression;
	
	private WidgetDataset valuesDataset;

	public StandardSingleValueWidget() {
		// nothing here
	}
	
	public StandardSingleValueWidget(SingleValueWidget widget, 
			JRBaseObjectFactory factory)
	{
		super(widget, factory);
		this.valueExpression = factory.getExpression(widget.getValueExpression());
		// A missing values dataset is left null here rather than wrapped, so getValuesDataset can
		// return null on a compiled widget.
		if (widget.getValuesDataset() != null)
		{
			this.valuesDataset = new CompiledWidgetDataset(widget.getValuesDataset(), factory);
		}
	}

	@Override
	public Object clone() {
		StandardSingleValueWidget clone = (StandardSingleValueWidget) super
				.clone();
		// These two lines replace the references that super.clone shares with the original;
		// nullSafeClone leaves a null field null.
		clone.valueExpression = JRCloneUtils.nullSafeClone(valueExpression);
		clone.valuesDataset = JRCloneUtils.nullSafeClone(valuesDataset);
		return clone;
	}

	@Override
	public JRExpression getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(JRExpression valueExpression) {
		Object old = this.valueExpression;
		this.valueExpression = valueExpression;
		getEventSupport().firePropertyChange(PROPERTY_VALUE_EXPRESSION, old,
				this.valueExpression);
	}

	@Override
	public WidgetDataset getValuesDataset() {
		return valuesDataset;
	}

	public void setValuesDataset(WidgetDataset valuesDataset) {
		Object old = this.valuesDataset;
		this.valuesDataset = valuesDataset;
		getEventSupport().firePropertyChange(PROPERTY_VALUES_DATASET, old,
				this.valuesDataset);
	}

}
