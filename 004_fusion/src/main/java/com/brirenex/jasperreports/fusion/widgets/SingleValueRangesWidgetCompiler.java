/*
 * Extends the single-value widget compile step with color ranges. Each override first runs the
 * parent's handling of the value, then casts the component to SingleValueRangesWidget and hands
 * its color ranges to FusionUtils for expression collection or verification. The compiled form is
 * built as StandardSingleValueRangesWidget.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.FusionUtils;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class SingleValueRangesWidgetCompiler extends SingleValueWidgetCompiler
{

	@Override
	public void collectExpressions(Component component, JRExpressionCollector collector)
	{
		super.collectExpressions(component, collector);
		
		SingleValueRangesWidget widget = (SingleValueRangesWidget) component;
		// Range expressions go to the top-level collector, not to a values dataset collector, even
		// when the widget uses a values dataset.
		FusionUtils.collectColorRangeExpressions(widget.getColorRanges(), collector);
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		return new StandardSingleValueRangesWidget((SingleValueRangesWidget) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		super.verify(component, verifier);
		
		SingleValueRangesWidget widget = (SingleValueRangesWidget) component;
		FusionUtils.verifyColorRanges(widget.getColorRanges(), verifier);
	}

}
