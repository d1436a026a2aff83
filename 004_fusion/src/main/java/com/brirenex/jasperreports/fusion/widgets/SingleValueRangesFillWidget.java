/*
 * Single-value widget that also evaluates color ranges in the fill context and passes them, with
 * the value, into the XML data.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRangeItem;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

public class SingleValueRangesFillWidget extends SingleValueFillWidget
{
	private final SingleValueRangesWidget widget;
	protected List<ColorRangeItem> colorRanges;

	public SingleValueRangesFillWidget(SingleValueRangesWidget widget, JRFillObjectFactory factory)
	{
		super(widget, factory);
		
		this.widget = widget;
	}
	
	public SingleValueRangesFillWidget(SingleValueRangesFillWidget fillWidget, JRFillCloneFactory factory)
	{
		super(fillWidget, factory);
		
		this.widget = fillWidget.widget;
		
	}
	
	@Override
	protected void customEvaluateWidget(byte evaluation) throws JRException
	{
		// The parent sets up the value first, directly or through the dataset. The ranges do not
		// depend on dataset records.
		super.customEvaluateWidget(evaluation);
		
		colorRanges = FusionUtils.evaluateColorRanges(widget.getColorRanges(), fillContext, evaluation);
	}
	
	@Override
	protected String getDataXML() 
	{
		// The dataset's last increment must be applied before value is read.
		finishValuesDataset();
		SingleValueWidgetData data = new SingleValueWidgetData(
				widgetProperties, hyperlink, value, colorRanges);
		return getXmlGenerator().generateXml(data);
	}
	
}
