/*
 * Builds the chart XML string for single-series and multi-series chart data by appending
 * everything to one buffer. startChart opens the chart element with every chart property as an
 * attribute and an optional chart-level click link. The data-specific body follows, then the trend
 * lines written by FusionUtils, and endChart closes the element. Labels, display values, tooltips
 * and property values are passed through encodeValue of a FusionUtils instance picked from the
 * fill's reports context, or from the default context when there is no fill context. Hyperlinks
 * are written as link placeholders, not as resolved URLs.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.export.HyperlinkUtil;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

public class DefaultChartGenerator implements ChartGenerator
{
	/**
	 * Set once in the constructor and used for every encoded attribute and for the trend lines.
	 */
	private final FusionUtils fusionUtils;

	
	public static DefaultChartGenerator getInstance()
	{
		// Passes null, so the generator falls back to the default reports context.
		return getInstance(null);
	}
	

	public static DefaultChartGenerator getInstance(FillContext fillContext)
	{
		// Each call builds a new generator; no instance is shared between calls.
		return new DefaultChartGenerator(fillContext);
	}
	
	
	protected DefaultChartGenerator()
	{
		this(null);
	}
	
	
	protected DefaultChartGenerator(FillContext fillContext)
	{
		// With no fill context the default reports context is used; otherwise the context of the
		// filler running this fill is used.
		fusionUtils = FusionUtils.getInstance(fillContext == null
				? DefaultJasperReportsContext.getInstance()
				: fillContext.getFiller().getJasperReportsContext());
	}

	
	@Override
	public String generateChartXml(SingleSeriesChartData data)
	{
		StringBuffer chartXml = new StringBuffer();
		
		startChart(data, chartXml);
		
		int itemCount = data.count();
		// Data with no items still gets one empty set element, so zero items yields "<chart
		// ...><set/>" followed by the trend lines and "</chart>".
		if (itemCount == 0)
		{
			chartXml.append("<set/>");
		}
		else
		{
			for (int idx = 0; idx < itemCount; idx++)
			{
				String label = data.getItemLabel(idx);
				Number value = data.getItemValue(idx);
				
				// Attributes come in the order label, value, displayValue, toolText, link; for
				// example, label "A" with value 5 and no other data gives <set label='A'
				// value='5'/>.
				chartXml.append("<set label='");
				chartXml.append(fusionUtils.encodeValue(label));
				chartXml.append("'");
				// The value is appended unencoded through its toString; a null value leaves the
				// set without a value, as in multi-series data.
				if (value != null)
				{
					chartXml.append(" value='");
					chartXml.append(value);
					chartXml.append("'");
				}
				
				String displayValue = data.getItemDisplayValue(idx);
				if (displayValue != null)
				{
					chartXml.append(" displayValue='");
					chartXml.append(fusionUtils.encodeValue(displayValue));
					chartXml.append("'");
				}
				
				JRPrintHyperlink hyperlink = data.getItemHyperlink(idx);
				writeItemHyperlinkAttributes(hyperlink, chartXml);
				chartXml.append("/>");
			}
		}
		
		// Trend lines go after the last set element, inside the chart element.
		fusionUtils.writeTrendLines(data.getTrendLines(), chartXml);
		
		endChart(chartXml);
		
		return chartXml.toString();
	}
	
	
	@Override
	public String generateChartXml(MultiSeriesChartData data)
	{
		StringBuffer chartXml = new StringBuffer();
		
		startChart(data, chartXml);
		
		// Each item label is written once as a category, and every dataset below writes one set
		// per category in the same order, so a set matches its category by position. For example,
		// 2 series and 3 items give 3 category elements and 2 datasets of 3 sets each.
		chartXml.append("<categories>");
		int itemCount = data.getItemCount();
		for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx)
		{
			chartXml.append("<category label='");
			chartXml.append(fusionUtils.encodeValue(data.getItemLabel(itemIdx)));
			chartXml.append("'/>");
		}
		chartXml.append("</categories>");
		
		int seriesCount = data.getSeriesCount();
		for (int seriesIdx = 0; seriesIdx < seriesCount; ++seriesIdx)
		{
			chartXml.append("<dataset seriesName='");
			chartXml.append(fusionUtils.encodeValue(data.getSeriesLabel(seriesIdx)));
			chartXml.append("'>");
			
			for (int itemIdx = 0; itemIdx < itemCount; ++itemIdx)
			{
				// Sets carry no label here because position identifies the category; a missing
				// item is written as a bare "<set/>" so the positions stay aligned.
				chartXml.append("<set");
				Number value = data.getItemValue(seriesIdx, itemIdx);
				if (value != null)
				{
					chartXml.append(" value='");
					chartXml.append(value);
					chartXml.append("'");
				}
				
				String displayValue = data.getItemDisplayValue(seriesIdx, itemIdx);
				if (displayValue != null)
				{
					chartXml.append(" displayValue='");
					chartXml.append(fusionUtils.encodeValue(displayValue));
					chartXml.append("'");
				}
				
				JRPrintHyperlink hyperlink = data.getItemHyperlink(seriesIdx, itemIdx);
				writeItemHyperlinkAttributes(hyperlink, chartXml);
				
				chartXml.append("/>");
			}
			
			chartXml.append("</dataset>");
		}
		
		fusionUtils.writeTrendLines(data.getTrendLines(), chartXml);
		
		endChart(chartXml);
		
		return chartXml.toString();
	}
	
	/**
	 * Property keys are written as they are, while values are first converted with
	 * toPropertyValueString and then encoded; attributes appear in the map's iteration order.
	 */
	protected void startChart(BaseChartData data, StringBuffer chartXml)
	{
		chartXml.append("<chart");
		
		Map<String, Object> chartProps = data.getChartProperties();
		for (Map.Entry<String, Object> entry : chartProps.entrySet())
		{
			chartXml.append(" ");
			chartXml.append(entry.getKey());
			chartXml.append("='");
			
			String valueStr = FusionUtils.toPropertyValueString(entry.getValue());
			chartXml.append(fusionUtils.encodeValue(valueStr));
			chartXml.append("'");
		}
		
		JRPrintHyperlink hyperlink = data.getChartHyperlink();
		// A hyperlink of type NONE is treated like no hyperlink, and the chart link always uses
		// the fixed placeholder name "link-chart".
		if (hyperlink != null && hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
		{
			chartXml.append(" clickURL='");
			chartXml.append(HyperlinkUtil.makeLinkPlaceholder("link-chart"));
			chartXml.append("'");
		}

		chartXml.append(">");
	}
	
	/**
	 * Must be the last append, after the body and the trend lines.
	 */
	protected void endChart(StringBuffer chartXml)
	{
		chartXml.append("</chart>");
	}
	
	/**
	 * A null hyperlink adds nothing. A tooltip is written even when the link type is NONE, but the
	 * link attribute is written only for other types.
	 */
	protected void writeItemHyperlinkAttributes(JRPrintHyperlink hyperlink, StringBuffer chartXml)
	{
		if (hyperlink != null)
		{
			String tooltip = hyperlink.getHyperlinkTooltip();
			if (tooltip != null)
			{
				chartXml.append(" toolText='");
				chartXml.append(fusionUtils.encodeValue(tooltip));
				chartXml.append("'");
			}

			if (hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
			{
				chartXml.append(" link='");
				chartXml.append(HyperlinkUtil.makeLinkPlaceholder(hyperlink));
				chartXml.append("'");
			}
		}
	}
}
