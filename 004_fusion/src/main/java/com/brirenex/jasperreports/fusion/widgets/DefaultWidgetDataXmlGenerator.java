/*
 * Turns widget data objects into chart XML strings for single-value widgets, angular and linear
 * gauges, value sets, spark charts, spark win/loss charts and Gantt charts. Each public
 * generateXml builds one StringBuffer: startWidget opens the chart element with its properties and
 * an optional click link, the method appends its child elements, and endWidget closes it. Shared
 * helpers write attribute maps, hyperlink attributes, color ranges and trend points in a fixed
 * order. The only state is fusionUtils, fixed at construction, which encodes attribute text and
 * writes color ranges and trend lines; the Gantt path also builds one date formatter per call and
 * passes it to every date-writing helper.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRangeItem;
import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.widgets.gantt.CategoryData;
import com.brirenex.jasperreports.fusion.widgets.gantt.CategorySetData;
import com.brirenex.jasperreports.fusion.widgets.gantt.ConnectorData;
import com.brirenex.jasperreports.fusion.widgets.gantt.DatatableColumnData;
import com.brirenex.jasperreports.fusion.widgets.gantt.DatatableColumnDataItem;
import com.brirenex.jasperreports.fusion.widgets.gantt.DatatableData;
import com.brirenex.jasperreports.fusion.widgets.gantt.DateTrendLineData;
import com.brirenex.jasperreports.fusion.widgets.gantt.GanttChartData;
import com.brirenex.jasperreports.fusion.widgets.gantt.LegendItemData;
import com.brirenex.jasperreports.fusion.widgets.gantt.MilestoneData;
import com.brirenex.jasperreports.fusion.widgets.gantt.ProcessData;
import com.brirenex.jasperreports.fusion.widgets.gantt.TaskData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.export.HyperlinkUtil;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

/**
 * <p>Default {@link WidgetDataXmlGenerator} implementation.</p>
 * 
 * <p>Instances of this class must be retrieved using the {@link #getInstance()} and {@link #getInstance(FillContext)} methods.</p>
 * 
 */
public class DefaultWidgetDataXmlGenerator implements WidgetDataXmlGenerator
{

	/**
	 * Bound once in the constructor to a report context; every encoded label, property value and
	 * color range goes through it.
	 */
	private final FusionUtils fusionUtils;
	
	/**
	 * Returns and instance of this class.
	 * 
	 * @return an instance of this class
	 * @see #getInstance(FillContext)
	 */
	public static DefaultWidgetDataXmlGenerator getInstance()
	{
		// Passing null makes the constructor fall back to the default reports context.
		return getInstance(null);
	}
	
	/**
	 * Returns an instance of this class.
	 * 
	 * @param fillContext the fill context (can be <code>null</code>)
	 * @return an instance of this class
	 */
	public static DefaultWidgetDataXmlGenerator getInstance(FillContext fillContext)
	{
		// Each call creates a new generator, so no generator is shared between callers.
		return new DefaultWidgetDataXmlGenerator(fillContext);
	}
	
	/**
	 * @see #DefaultWidgetDataXmlGenerator(FillContext)
	 */
	protected DefaultWidgetDataXmlGenerator()
	{
		this(null);
	}

	/**
	 * Creates an XML generator instance.
	 * 
	 * @param fillContext the fill context 
	 */
	protected DefaultWidgetDataXmlGenerator(FillContext fillContext)
	{
		// With no fill context the default context is used; otherwise the helper is taken from the
		// context of the report being filled.
		this.fusionUtils = FusionUtils.getInstance(fillContext == null ? DefaultJasperReportsContext.getInstance()
				: fillContext.getFiller().getJasperReportsContext());
	}

	
	/**
	 * For description please see 
	 * {@link WidgetDataXmlGenerator#generateXml(SingleValueWidgetData)}.
	 */
	@Override
	public String generateXml(SingleValueWidgetData data)
	{
		StringBuffer dataXml = new StringBuffer();

		startWidget(data, dataXml);

		// Color ranges go right after the chart start tag, before the value and target elements.
		writeWidgetColorRanges(data.getColorRanges(), dataXml);

		// The value is appended as is; a widget without a value gets no value element, as for the
		// target.
		if (data.getValue() != null)
		{
			dataXml.append("<value>");
			dataXml.append(data.getValue());
			dataXml.append("</value>");
		}

		if (data.getTarget() != null)
		{
			dataXml.append("<target>");
			dataXml.append(data.getTarget());
			dataXml.append("</target>");
		}

		endWidget(dataXml);

		return dataXml.toString();
	}

	/**
	 * Writes the standard XML <code>chart</code> element start tag.
	 * 
	 * @param data the widget data
	 * @param dataXml the output buffer
	 */
	protected void startWidget(AbstractWidgetData data, StringBuffer dataXml)
	{
		startWidget(data, dataXml, true);
	}
	
	/**
	 * Writes the standard XML <code>chart</code> element start tag.
	 * 
	 * @param data the widget data
	 * @param dataXml the output buffer
	 * @param closeTag whereas to append the closing XML tag delimiter to the <code>chart</code> element
	 */
	protected void startWidget(AbstractWidgetData data, StringBuffer dataXml, boolean closeTag)
	{
		// With closeTag false the tag is left open so a caller can add more attributes, as the
		// Gantt generator does with dateFormat.
		dataXml.append("<chart");
		writeProperties(data.getProperties(), dataXml);
		
		JRPrintHyperlink hyperlink = data.getHyperlink();
		// A hyperlink of type NONE is treated like no hyperlink. The chart-level link uses the
		// fixed placeholder name "link-widget", not a placeholder built from the hyperlink as in
		// writeHyperlinkAttributes.
		if (hyperlink != null && hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
		{
			dataXml.append(" clickURL='");
			dataXml.append(HyperlinkUtil.makeLinkPlaceholder("link-widget"));
			dataXml.append("'");
		}
		
		if (closeTag)
		{
			dataXml.append(">");
		}
	}
	
	/**
	 * Appends a map of properties as XML attributes to the output XML.
	 * 
	 * @param properties the properties
	 * @param dataXml the output buffer
	 */
	protected void writeProperties(Map<String, Object> properties, StringBuffer dataXml)
	{
		// A null map writes nothing, and so does an empty one.
		if (properties == null)
		{
			return;
		}
		
		// Each entry becomes " key='value'" in map iteration order. Keys are written raw, while
		// values are first turned into strings and then encoded, because attributes are
		// single-quoted.
		for (Map.Entry<String, Object> entry : properties.entrySet())
		{
			dataXml.append(" ");
			dataXml.append(entry.getKey());
			dataXml.append("='");
			String valueStr = FusionUtils.toPropertyValueString(entry.getValue());
			dataXml.append(fusionUtils.encodeValue(valueStr));
			dataXml.append("'");
		}
	}

	
	/**
	 * Appends the final XML tag.
	 * 
	 * @param dataXml the output buffer
	 */
	protected void endWidget(StringBuffer dataXml)
	{
		dataXml.append("</chart>");
	}

	/**
	 * @see WidgetDataXmlGenerator#generateXml(AngularGaugeData)
	 */
	@Override
	public String generateXml(AngularGaugeData data)
	{
		StringBuffer dataXml = new StringBuffer();
		
		startWidget(data, dataXml);

		writeWidgetColorRanges(data.getColorRanges(), dataXml);

		// The dials element is written even when the list is empty. getDials must not return null,
		// or the loop throws.
		dataXml.append("<dials>");

		List<AngularDialData> dials = data.getDials();
		for (AngularDialData dial : dials)
		{
			dataXml.append("<dial value='");
			// The dial value is appended through its string form and is not encoded.
			dataXml.append(dial.getValue());
			dataXml.append("'");

			// Within each dial tag, tooltip and link attributes come before the dial's own
			// properties.
			writeHyperlinkAttributes(dial.getHyperlink(), dataXml);
			
			writeProperties(dial.getProperties(), dataXml);
			dataXml.append("/>");
		}

		dataXml.append("</dials>");
		
		// Trend points come after the dials and just before the chart is closed.
		writeTrendPoints(data.getTrendPoints(), dataXml);

		endWidget(dataXml);

		return dataXml.toString();
	}

	/**
	 * @see WidgetDataXmlGenerator#generateXml(LinearGaugeData)
	 */
	@Override
	public String generateXml(LinearGaugeData data)
	{
		StringBuffer dataXml = new StringBuffer();
		
		startWidget(data, dataXml);

		writeWidgetColorRanges(data.getColorRanges(), dataXml);

		// The same layout as the angular gauge, with pointer elements in place of dial elements.
		dataXml.append("<pointers>");

		List<LinearPointerData> pointers = data.getPointers();
		for (LinearPointerData pointer : pointers)
		{
			dataXml.append("<pointer value='");
			dataXml.append(pointer.getValue());
			dataXml.append("'");

			writeHyperlinkAttributes(pointer.getHyperlink(), dataXml);
			
			writeProperties(pointer.getProperties(), dataXml);
			dataXml.append("/>");
		}

		dataXml.append("</pointers>");
		
		writeTrendPoints(data.getTrendPoints(), dataXml);

		endWidget(dataXml);

		return dataXml.toString();
	}

	/**
	 * Writes color ranges to the XML.
	 * 
	 * @param colorRanges the color ranges
	 * @param xmlData the output buffer
	 */
	protected void writeWidgetColorRanges(List<ColorRangeItem> colorRanges, StringBuffer xmlData)
	{
		// Passes the attribute names "code" and "label" that fusionUtils uses for each range's
		// color and text.
		fusionUtils.writeColorRanges(colorRanges, xmlData, "code", "label");
	}

	
	/**
	 * Writes trend points to the XML.
	 * 
	 * @param trendPoints the trend points
	 * @param dataXml the output buffer
	 */
	protected void writeTrendPoints(List<TrendPointData> trendPoints, StringBuffer dataXml)
	{
		// The list must not be null. An empty list leaves out the trendpoints element entirely.
		if (!trendPoints.isEmpty())
		{
			dataXml.append("<trendpoints>");
			for (TrendPointData trendPoint : trendPoints)
			{
				// startValue is always written. endValue, displayValue and color are added only
				// when they are set.
				dataXml.append("<point startValue='");
				dataXml.append(trendPoint.getStartValue());
				dataXml.append("'");

				if (trendPoint.getEndValue() != null)
				{
					dataXml.append(" endValue='");
					dataXml.append(trendPoint.getEndValue());
					dataXml.append("'");
				}
				
				if (trendPoint.getLabel() != null)
				{
					dataXml.append(" displayValue='");
					dataXml.append(fusionUtils.encodeValue(trendPoint.getLabel()));
					dataXml.append("'");
				}
				
				if (trendPoint.getColor() != null)
				{
					dataXml.append(" color='");
					// Colors go through toColorString rather than the encoder, because they are
					// written in their color string form.
					dataXml.append(FusionUtils.toColorString(trendPoint.getColor()));
					dataXml.append("'");
				}
				
				writeProperties(trendPoint.getProperties(), dataXml);
				
				dataXml.append("/>");
			}
			
			dataXml.append("</trendpoints>");
		}
	}

	
	/**
	 * For description please see 
	 * {@link WidgetDataXmlGenerator#generateXml(ValueSetData)}.
	 */
	@Override
	public String generateXml(ValueSetData data)
	{
		StringBuffer dataXml = new StringBuffer();
		
		startWidget(data, dataXml);

		// Set elements sit directly under chart, with no dataset wrapper.
		List<ValueSetDataItem> pointers = data.getDataItems();
		for (ValueSetDataItem item : pointers)
		{
			dataXml.append("<set value='");
			dataXml.append(item.getValue());
			dataXml.append("'");

			// Only the label is encoded; the value is appended in its string form.
			if (item.getLabel() != null)
			{
				dataXml.append(" label='");
				dataXml.append(fusionUtils.encodeValue(item.getLabel()));
				dataXml.append("'");
			}

			writeHyperlinkAttributes(item.getHyperlink(), dataXml);
			
			writeProperties(item.getProperties(), dataXml);
			dataXml.append("/>");
		}

		endWidget(dataXml);

		return dataXml.toString();
	}

	/**
	 * Writes the hyperlink attributes.
	 * 
	 * @param hyperlink the hyperlink
	 * @param dataXml the output buffer
	 */
	protected void writeHyperlinkAttributes(JRPrintHyperlink hyperlink, StringBuffer dataXml)
	{
		// Writes both the tooltip, as toolText, and the link, as link.
		writeHyperlinkAttributes(hyperlink, dataXml, "link", "toolText");
	}

	/**
	 * Writes the hyperlink attributes, without the hyperlink tooltip.
	 * 
	 * @param hyperlink the hyperlink
	 * @param dataXml the output buffer
	 * @param writeTooltip not used
	 */
	protected void writeHyperlinkAttributes(JRPrintHyperlink hyperlink, StringBuffer dataXml, boolean writeTooltip)
	{
		// Whatever flag is passed, the tooltip name is null, so only the link attribute is
		// written.
		writeHyperlinkAttributes(hyperlink, dataXml, "link", null);
	}

	/**
	 * Writes the hyperlink attributes.
	 * 
	 * @param hyperlink the hyperlink
	 * @param dataXml the output buffer
	 * @param linkAttribute the link attribute name
	 * @param tooltipAttribute the hyperlink tooltip name
	 */
	protected void writeHyperlinkAttributes(JRPrintHyperlink hyperlink, StringBuffer dataXml, 
			String linkAttribute, String tooltipAttribute)
	{
		// A null hyperlink writes nothing. The tooltip is written even when the link type is NONE,
		// and each link placeholder is built from its own hyperlink.
		if (hyperlink != null)
		{
			if (tooltipAttribute != null)
			{
				String tooltip = hyperlink.getHyperlinkTooltip();
				if (tooltip != null)
				{
					dataXml.append(" ");
					dataXml.append(tooltipAttribute);
					dataXml.append("='");
					dataXml.append(fusionUtils.encodeValue(tooltip));
					dataXml.append("'");
				}
			}
			
			if (hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
			{
				dataXml.append(" ");
				dataXml.append(linkAttribute);
				dataXml.append("='");
				dataXml.append(HyperlinkUtil.makeLinkPlaceholder(hyperlink));
				dataXml.append("'");
			}
		}
	}
	
	/**
	 * For description please see 
	 * {@link WidgetDataXmlGenerator#generateXml(SparkChartData)}.
	 */
	@Override
	public String generateXml(SparkChartData data)
	{
		StringBuffer dataXml = new StringBuffer();
	
		startWidget(data, dataXml);
		
		// Each value becomes an unencoded set element inside one dataset element.
		dataXml.append("<dataset>");
		
		List<Number> values = data.getValues();
		for (Number value : values)
		{
			dataXml.append("<set value='");
			dataXml.append(value);
			dataXml.append("'/>");
		}
		
		dataXml.append("</dataset>");
		
		// Trend lines are written by fusionUtils after the dataset, inside the chart element.
		fusionUtils.writeTrendLines(data.getTrendLines(), dataXml);
		
		endWidget(dataXml);
		
		return dataXml.toString();
	}

	/**
	 * For description please see 
	 * {@link WidgetDataXmlGenerator#generateXml(SparkWinLossData)}.
	 */
	@Override
	public String generateXml(SparkWinLossData data)
	{
		StringBuffer dataXml = new StringBuffer();
	
		startWidget(data, dataXml);
		
		dataXml.append("<dataset>");
		
		List<SparkWinLossDataItem> items = data.getWinLossItems();
		for (SparkWinLossDataItem item : items)
		{
			dataXml.append("<set value='");
			// The result is appended as is. The scoreless flag adds scoreless='1' only when true
			// and is otherwise left out.
			dataXml.append(item.getResult());
			dataXml.append("'");
			
			if (item.isScoreless())
			{
				dataXml.append(" scoreless='1'");
			}
			
			dataXml.append("/>");
		}
		
		dataXml.append("</dataset>");
		
		endWidget(dataXml);
		
		return dataXml.toString();
	}

	/**
	 * For description please see 
	 * {@link WidgetDataXmlGenerator#generateXml(GanttChartData)}.
	 */
	@Override
	public String generateXml(GanttChartData data)
	{
		// One formatter is built per call and passed down, so every date in this chart uses the
		// same pattern. SimpleDateFormat is not thread-safe, so it is never kept in a field.
		DateFormat dateFormatter = getGanttDateFormat(data);
		
		StringBuffer dataXml = new StringBuffer();
		
		// The tag is opened without closing so the dateFormat attribute can follow the chart
		// properties.
		startWidget(data, dataXml, false);
		// the chart element always declares the mm/dd/yyyy date format
		dataXml.append(" dateFormat='mm/dd/yyyy'");
		dataXml.append(">");
		
		// The order is fixed: categories, processes, tasks, then the optional datatable,
		// connectors, milestones, trend lines and legend. Category sets, processes and tasks must
		// be non-null lists.
		for (CategorySetData categorySet : data.getCategorySets())
		{
			writeGanttCategories(categorySet, dataXml, dateFormatter);
		}
		
		// The processes and tasks elements are always written, even with no entries; each carries
		// its own property map as attributes.
		dataXml.append("<processes");
		writeProperties(data.getProcessesProperties(), dataXml);
		dataXml.append(">");
		for (ProcessData process : data.getProcesses())
		{
			writeGanttProcess(process, dataXml);
		}
		dataXml.append("</processes>");
		
		dataXml.append("<tasks");
		writeProperties(data.getTasksProperties(), dataXml);
		dataXml.append(">");
		for (TaskData task : data.getTasks())
		{
			writeGanttTask(task, dataXml, dateFormatter);
		}
		dataXml.append("</tasks>");
		
		// The later sections are written only when present. Connectors, milestones, trend lines
		// and legend items are also skipped when their lists are empty.
		if (data.getDatatableData() != null)
		{
			writeGanttDatatable(data.getDatatableData(), dataXml);
		}
		
		List<ConnectorData> connectors = data.getConnectors();
		if (connectors != null && !connectors.isEmpty())
		{
			dataXml.append("<connectors");
			writeProperties(data.getConnectorsProperties(), dataXml);
			dataXml.append(">");
			for (ConnectorData connector : connectors)
			{
				writeGanttConnector(connector, dataXml);
			}
			dataXml.append("</connectors>");
		}
		
		List<MilestoneData> milestones = data.getMilestones();
		if (milestones != null && !milestones.isEmpty())
		{
			dataXml.append("<milestones>");
			for (MilestoneData milestone : milestones)
			{
				writeMilestone(milestone, dataXml, dateFormatter);
			}
			dataXml.append("</milestones>");
		}
		
		List<DateTrendLineData> trendLines = data.getTrendLines();
		if (trendLines != null && !trendLines.isEmpty())
		{
			dataXml.append("<trendlines>");
			for (DateTrendLineData trendLine : trendLines)
			{
				writeTrendLine(trendLine, dataXml, dateFormatter);
			}
			dataXml.append("</trendlines>");
		}

		List<LegendItemData> legendItems = data.getLegendItems();
		if (legendItems != null && !legendItems.isEmpty())
		{
			dataXml.append("<legend>");
			for (LegendItemData item : legendItems)
			{
				writeLegendItem(item, dataXml);
			}
			dataXml.append("</legend>");
		}
		
		endWidget(dataXml);

		return dataXml.toString();
	}


	/**
	 * Creates an appropriate date/time formatter for Gantt chart dates, based on the <code>useDate</code> and 
	 * <code>useTime</code> data flags.
	 * 
	 * @param data the Gantt chart data
	 * @return a date formatter to be used for dates
	 */
	protected DateFormat getGanttDateFormat(GanttChartData data)
	{
		String dateFormat;
		// useTime matters only when useDate is true. With dates but no time, "MM/dd/yyyy" drops
		// the time of day; with no dates, only "HH:mm:ss" is written. The default locale and time
		// zone apply.
		if (data.useDate())
		{
			if (data.useTime())
			{
				dateFormat = "MM/dd/yyyy HH:mm:ss";
			}
			else
			{
				dateFormat = "MM/dd/yyyy";
			}
		}
		else
		{
			dateFormat = "HH:mm:ss";
		}
		DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
		return dateFormatter;
	}
	
	
	/**
	 * Writes one categories element for a category set. Each category always gets start, end and
	 * an encoded label, then a link without a tooltip, then its properties.
	 */
	protected void writeGanttCategories(CategorySetData categorySet, StringBuffer dataXml, DateFormat dateFormatter)
	{
		dataXml.append("<");
		dataXml.append("categories");
		writeProperties(categorySet.getCategoriesProperties(), dataXml);
		dataXml.append(">");
		
		for (CategoryData category : categorySet.getCategories())
		{
			dataXml.append("<category start='");
			dataXml.append(dateFormatter.format(category.getStart()));
			dataXml.append("' end='");
			dataXml.append(dateFormatter.format(category.getEnd()));
			dataXml.append("' label='");
			dataXml.append(fusionUtils.encodeValue(category.getLabel()));
			dataXml.append("'");
			
			writeHyperlinkAttributes(category.getHyperlink(), dataXml, false);
			
			writeProperties(category.getProperties(), dataXml);
			dataXml.append("/>");
		}
		
		dataXml.append("</");
		dataXml.append("categories");
		dataXml.append(">");
	}
	
	/**
	 * The label is always written and the id only when set; the hyperlink adds a link but no
	 * tooltip.
	 */
	protected void writeGanttProcess(ProcessData process, StringBuffer dataXml)
	{
		dataXml.append("<");
		dataXml.append("process");
		dataXml.append(" label='");
		dataXml.append(fusionUtils.encodeValue(process.getLabel()));
		dataXml.append("'");
		
		if (process.getId() != null)
		{
			dataXml.append(" id='");
			dataXml.append(fusionUtils.encodeValue(process.getId()));
			dataXml.append("'");
		}
		
		writeHyperlinkAttributes(process.getHyperlink(), dataXml, false);
		
		writeProperties(process.getProperties(), dataXml);
		dataXml.append("/>");
	}
	
	/**
	 * Start and end are always formatted with the chart's formatter. The other attributes appear
	 * only when set, and tasks, unlike categories and processes, also get a toolText tooltip.
	 */
	protected void writeGanttTask(TaskData task, StringBuffer dataXml, DateFormat dateFormatter)
	{
		dataXml.append("<");
		dataXml.append("task");
		
		dataXml.append(" start='");
		dataXml.append(dateFormatter.format(task.getStart()));
		dataXml.append("'");
		dataXml.append(" end='");
		dataXml.append(dateFormatter.format(task.getEnd()));
		dataXml.append("'");
		
		if (task.getId() != null)
		{
			dataXml.append(" id='");
			dataXml.append(fusionUtils.encodeValue(task.getId()));
			dataXml.append("'");
		}
		if (task.getProcessId() != null)
		{
			dataXml.append(" processId='");
			dataXml.append(fusionUtils.encodeValue(task.getProcessId()));
			dataXml.append("'");
		}
		if (task.getLabel() != null)
		{
			dataXml.append(" label='");
			dataXml.append(fusionUtils.encodeValue(task.getLabel()));
			dataXml.append("'");
		}
		if (task.getPercentComplete() != null)
		{
			dataXml.append(" percentComplete='");
			dataXml.append(task.getPercentComplete());
			dataXml.append("'");
		}
		// Group tasks are marked with showAsGroup='1'; other tasks leave the attribute out.
		if (task.isGroup())
		{
			dataXml.append(" showAsGroup='1'");
		}
		
		writeHyperlinkAttributes(task.getHyperlink(), dataXml);
		
		writeProperties(task.getProperties(), dataXml);
		
		dataXml.append("/>");
	}
	
	/**
	 * Each column writes headerText, its header link under headerLink without a tooltip, and its
	 * properties. Its items follow as text children, each with an encoded label and a link without
	 * a tooltip.
	 */
	protected void writeGanttDatatable(DatatableData datatableData, StringBuffer dataXml)
	{
		dataXml.append("<");
		dataXml.append("datatable");
		writeProperties(datatableData.getProperties(), dataXml);
		dataXml.append(">");
		
		for (DatatableColumnData column : datatableData.getColumns())
		{
			dataXml.append("<datacolumn headerText='");
			dataXml.append(fusionUtils.encodeValue(column.getHeaderText()));
			dataXml.append("'");
			
			writeHyperlinkAttributes(column.getHeaderHyperlink(), dataXml, "headerLink", null);
			
			writeProperties(column.getColumnProperties(), dataXml);
			dataXml.append(">");
			
			for (DatatableColumnDataItem item : column.getItems())
			{
				dataXml.append("<text label='");
				dataXml.append(fusionUtils.encodeValue(item.getText()));
				dataXml.append("'");
				
				writeHyperlinkAttributes(item.getHyperlink(), dataXml, false);
				
				writeProperties(item.getProperties(), dataXml);
				dataXml.append("/>");
			}
			
			dataXml.append("</datacolumn>");
		}
		
		dataXml.append("</datatable>");
	}
	
	/**
	 * Both task ids are always written encoded, so they are expected to match the id attributes
	 * written by writeGanttTask.
	 */
	protected void writeGanttConnector(ConnectorData connector, StringBuffer dataXml)
	{
		dataXml.append("<");
		dataXml.append("connector");
		dataXml.append(" fromTaskId='");
		dataXml.append(fusionUtils.encodeValue(connector.getFromTaskId()));
		dataXml.append("'");
		dataXml.append(" toTaskId='");
		dataXml.append(fusionUtils.encodeValue(connector.getToTaskId()));
		dataXml.append("'");
		
		// Each flag adds its attribute only when true; when it is false the attribute is left out.
		if (connector.isFromTaskConnectStart())
		{
			dataXml.append(" fromTaskConnectStart='1'");
		}
		// A connection to the target task's end is written as toTaskConnectStart='0', meaning it
		// does not attach at that task's start.
		if (connector.isToTaskConnectEnd())
		{
			dataXml.append(" toTaskConnectStart='0'");
		}
		
		writeProperties(connector.getProperties(), dataXml);
		
		dataXml.append("/>");
	}
	
	/**
	 * The date uses the chart formatter, and taskId is encoded. The hyperlink writes both toolText
	 * and link.
	 */
	protected void writeMilestone(MilestoneData milestone, StringBuffer dataXml, DateFormat dateFormatter)
	{
		dataXml.append("<");
		dataXml.append("milestone");
		dataXml.append(" date='");
		dataXml.append(dateFormatter.format(milestone.getDate()));
		dataXml.append("'");
		dataXml.append(" taskId='");
		dataXml.append(fusionUtils.encodeValue(milestone.getTaskId()));
		dataXml.append("'");
		
		writeHyperlinkAttributes(milestone.getHyperlink(), dataXml);
		
		writeProperties(milestone.getProperties(), dataXml);
		
		dataXml.append("/>");
	}
	
	/**
	 * Start is required; end, displayValue, isTrendZone and color are added only when set. Trend
	 * lines take no property map and no hyperlink.
	 */
	protected void writeTrendLine(DateTrendLineData trendLine, StringBuffer dataXml, DateFormat dateFormatter)
	{
		dataXml.append("<");
		dataXml.append("line");
		dataXml.append(" start='");
		dataXml.append(dateFormatter.format(trendLine.getStart()));
		dataXml.append("'");
		
		if (trendLine.getEnd() != null)
		{
			dataXml.append(" end='");
			dataXml.append(dateFormatter.format(trendLine.getEnd()));
			dataXml.append("'");
		}
		
		if (trendLine.getLabel() != null)
		{
			dataXml.append(" displayValue='");
			dataXml.append(fusionUtils.encodeValue(trendLine.getLabel()));
			dataXml.append("'");
		}

		if (trendLine.isTrendZone())
		{
			dataXml.append(" isTrendZone='1'");
		}

		if (trendLine.getColor() != null)
		{
			dataXml.append(" color='");
			dataXml.append(FusionUtils.toColorString(trendLine.getColor()));
			dataXml.append("'");
		}
		
		dataXml.append("/>");
	}
	
	/**
	 * Label and color are both always written, so a legend item needs both.
	 */
	protected void writeLegendItem(LegendItemData item, StringBuffer dataXml)
	{
		dataXml.append("<");
		dataXml.append("item");
		dataXml.append(" label='");
		dataXml.append(fusionUtils.encodeValue(item.getLabel()));
		dataXml.append("'");
		dataXml.append(" color='");
		dataXml.append(FusionUtils.toColorString(item.getColor()));
		dataXml.append("'");
		dataXml.append("/>");
	}
}
