/*
 * Adds a target expression to the single-value ranges widget it extends, and handles it the same
 * way the parent handles its own fields. The copy constructor converts it through the object
 * factory after the parent state. The setter reports each change to listeners under
 * targetExpression, and clone gives the copy its own expression object.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardSingleValueTargetWidget extends StandardSingleValueRangesWidget
		implements SingleValueTargetWidget {

	private static final long serialVersionUID = 1L;

	public static final String PROPERTY_TARGET_EXPRESSION = "targetExpression";

	private JRExpression targetExpression;
	
	public StandardSingleValueTargetWidget()
	{
	}
	
	public StandardSingleValueTargetWidget(SingleValueTargetWidget widget, JRBaseObjectFactory factory)
	{
		super(widget, factory);
		this.targetExpression = factory.getExpression(widget.getTargetExpression());
	}

	@Override
	public JRExpression getTargetExpression() {
		return targetExpression;
	}
	
	public void setTargetExpression(JRExpression targetExpression) {
		Object old = this.targetExpression;
		this.targetExpression = targetExpression;
		getEventSupport().firePropertyChange(PROPERTY_TARGET_EXPRESSION, old, this.targetExpression);
	}

	@Override
	public Object clone() 
	{
		StandardSingleValueTargetWidget clone = (StandardSingleValueTargetWidget)super.clone();
		// super.clone copies the reference, so without this step the clone and the original would
		// share one expression object.
		clone.targetExpression = JRCloneUtils.nullSafeClone(targetExpression);
		return clone;
	}

}
