/*
 * Compiles target-carrying widgets on top of the ranged compiler. The target expression is added
 * wherever the value expression is collected, so it lands in the values dataset's collector when
 * one is set. Verification additionally checks the target expression.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.design.JRVerifier;

public class SingleValueTargetWidgetCompiler extends SingleValueRangesWidgetCompiler
{

	@Override
	protected void collectValuesExpressions(JRExpressionCollector collector, SingleValueWidget widget)
	{
		// Keeping the parent call keeps the value expression collected in the same collector as
		// the target.
		super.collectValuesExpressions(collector, widget);

		SingleValueTargetWidget valueTargetWidget = (SingleValueTargetWidget) widget;
		collector.addExpression(valueTargetWidget.getTargetExpression());
	}

	@Override
	public Component toCompiledComponent(Component component, JRBaseObjectFactory baseFactory)
	{
		return new StandardSingleValueTargetWidget((SingleValueTargetWidget) component, baseFactory);
	}

	@Override
	public void verify(Component component, JRVerifier verifier)
	{
		super.verify(component, verifier);

		SingleValueTargetWidget widget = (SingleValueTargetWidget) component;
		verifier.verifyExpression(widget.getTargetExpression(), widget, "Widget target expression missing");
	}

}
