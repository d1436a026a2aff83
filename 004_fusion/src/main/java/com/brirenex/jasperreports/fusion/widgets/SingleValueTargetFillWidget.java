/*
 * Fills a ranged single-value widget that also carries a target number, tracked alongside the
 * value through both evaluation paths. With a values dataset, datasetInitialize clears the target,
 * datasetEvaluate stores each row's result in datasetTarget, and datasetIncrement copies it into
 * target, so the last incremented row wins. Without a dataset, directEvaluate evaluates the target
 * straight from the fill context. getDataXML then serialises value, target and color ranges
 * together.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.fill.JRCalculator;
import net.sf.jasperreports.engine.fill.JRExpressionEvalException;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SingleValueTargetFillWidget extends SingleValueRangesFillWidget
{
	
	private final SingleValueTargetWidget widget;
	protected Number target;
	/**
	 * Holds the target evaluated for the current dataset row until the increment step copies it
	 * into target.
	 */
	private Number datasetTarget;

	public SingleValueTargetFillWidget(SingleValueTargetWidget widget,
			JRFillObjectFactory factory)
	{
		super(widget, factory);
		this.widget = widget;
	}

	public SingleValueTargetFillWidget(SingleValueTargetFillWidget fillWidget,
			JRFillCloneFactory factory)
	{
		super(fillWidget, factory);
		this.widget = fillWidget.widget;
	}
	
	@Override
	protected String getDataXML()
	{
		finishValuesDataset();
		SingleValueWidgetData data = new SingleValueWidgetData(widgetProperties, hyperlink, value, target,
				colorRanges);
		return getXmlGenerator().generateXml(data);
	}
	
	@Override
	protected void datasetEvaluate(JRCalculator calculator) throws JRExpressionEvalException
	{
		super.datasetEvaluate(calculator);
		datasetTarget = (Number) calculator.evaluate(widget.getTargetExpression());
	}

	@Override
	protected void datasetIncrement()
	{
		super.datasetIncrement();
		target = datasetTarget;
	}

	@Override
	protected void datasetInitialize()
	{
		super.datasetInitialize();
		target = null;
	}

	@Override
	protected void directEvaluate(byte evaluation) throws JRException
	{
		super.directEvaluate(evaluation);
		target = (Number) fillContext.evaluate(widget.getTargetExpression(), evaluation);
	}
}
