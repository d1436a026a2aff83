/*
 * Gives a value-set widget its dataset of value sets on top of the common widget component. The
 * copy constructor always wraps the source dataset in CompiledValueSetDataset, and setDataset
 * fires a dataset change event. clone replaces the shared dataset reference with its own copy.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardValueSetWidget extends AbstractWidgetComponent implements ValueSetWidget {

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_DATASET = "dataset";
	
	private ValueSetDataset dataset;

	public StandardValueSetWidget()
	{
	}
	
	public StandardValueSetWidget(
		ValueSetWidget widget, JRBaseObjectFactory factory)
	{
		super(widget, factory);
		this.dataset = new CompiledValueSetDataset(widget.getDataset(), factory);
	}
	
	@Override
	public ValueSetDataset getDataset() {
		return dataset;
	}

	public void setDataset(ValueSetDataset dataset) {
		Object old = this.dataset;
		this.dataset = dataset;
		getEventSupport().firePropertyChange(PROPERTY_DATASET, old,
				this.dataset);
	}

	@Override
	public Object clone()
	{
		StandardValueSetWidget clone = (StandardValueSetWidget) super
				.clone();
		// nullSafeClone keeps a null dataset null.
		clone.dataset = JRCloneUtils.nullSafeClone(dataset);
		return clone;
	}

}
