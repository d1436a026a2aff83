/*
 * Serializes fusion map, chart and widget components into report XML through the JRXmlWriter's
 * shared JRXmlWriteHelper. writeToXml resolves the component's namespace and schema location, then
 * dispatches on the component's runtime type to writeMap, writeChart or writeWidget. Widgets are
 * dispatched a second time, to one writer per widget class. Each writer opens an element, adds its
 * attributes, writes nested properties, datasets, expressions and hyperlinks, and closes the
 * elements it opened, so the nesting of the output follows the nesting of the calls. Some output
 * depends on the report's target version, which getVersion reads from element and report
 * properties and isNewerVersionOrEqual compares.
 */
package com.brirenex.jasperreports.fusion;

import com.brirenex.jasperreports.fusion.charts.ChartComponent;
import com.brirenex.jasperreports.fusion.charts.ChartDataset;
import com.brirenex.jasperreports.fusion.charts.ChartDatasetItem;
import com.brirenex.jasperreports.fusion.maps.MapComponent;
import com.brirenex.jasperreports.fusion.maps.MapDataset;
import com.brirenex.jasperreports.fusion.maps.MapDatasetEntity;
import com.brirenex.jasperreports.fusion.widgets.AngularDial;
import com.brirenex.jasperreports.fusion.widgets.AngularGauge;
import com.brirenex.jasperreports.fusion.widgets.LinearGauge;
import com.brirenex.jasperreports.fusion.widgets.LinearPointer;
import com.brirenex.jasperreports.fusion.widgets.SingleValueRangesWidget;
import com.brirenex.jasperreports.fusion.widgets.SingleValueTargetWidget;
import com.brirenex.jasperreports.fusion.widgets.SingleValueWidget;
import com.brirenex.jasperreports.fusion.widgets.SparkChart;
import com.brirenex.jasperreports.fusion.widgets.SparkDataset;
import com.brirenex.jasperreports.fusion.widgets.SparkWinLossChart;
import com.brirenex.jasperreports.fusion.widgets.SparkWinLossDataset;
import com.brirenex.jasperreports.fusion.widgets.SparkWinLossItem;
import com.brirenex.jasperreports.fusion.widgets.TrendPoint;
import com.brirenex.jasperreports.fusion.widgets.ValueSet;
import com.brirenex.jasperreports.fusion.widgets.ValueSetDataset;
import com.brirenex.jasperreports.fusion.widgets.ValueSetWidget;
import com.brirenex.jasperreports.fusion.widgets.WidgetComponent;
import com.brirenex.jasperreports.fusion.widgets.gantt.Category;
import com.brirenex.jasperreports.fusion.widgets.gantt.CategorySet;
import com.brirenex.jasperreports.fusion.widgets.gantt.Connector;
import com.brirenex.jasperreports.fusion.widgets.gantt.Datatable;
import com.brirenex.jasperreports.fusion.widgets.gantt.DatatableColumn;
import com.brirenex.jasperreports.fusion.widgets.gantt.DatatableColumnItem;
import com.brirenex.jasperreports.fusion.widgets.gantt.GanttChart;
import com.brirenex.jasperreports.fusion.widgets.gantt.GanttProcess;
import com.brirenex.jasperreports.fusion.widgets.gantt.LegendItem;
import com.brirenex.jasperreports.fusion.widgets.gantt.Milestone;
import com.brirenex.jasperreports.fusion.widgets.gantt.Task;

import java.io.IOException;
import java.util.List;

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.components.items.ItemProperty;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRElementDataset;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentKey;
import net.sf.jasperreports.engine.component.ComponentXmlWriter;
import net.sf.jasperreports.engine.component.ComponentsEnvironment;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.JREnum;
import net.sf.jasperreports.engine.util.JRXmlWriteHelper;
import net.sf.jasperreports.engine.util.VersionComparator;
import net.sf.jasperreports.engine.util.XmlNamespace;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

/**
 * Implements the engine's component XML writer contract; one instance holds a context and a
 * version comparator that are shared by all of its writes.
 */
public class FusionXmlWriter implements ComponentXmlWriter
{
	/**
	 * Used to find the XML parser of the component bundle and to read report properties when the
	 * target version is resolved.
	 */
	private final JasperReportsContext jasperReportsContext;
	/**
	 * Created once in the constructor and reused by every isNewerVersionOrEqual call.
	 */
	private final VersionComparator versionComparator;
	public FusionXmlWriter(JasperReportsContext jasperReportsContext)
	{
		this.jasperReportsContext = jasperReportsContext;
		this.versionComparator = new VersionComparator();
	}
	
	/**
	 * No fusion component element is filtered out at this point; every one reaches writeToXml.
	 */
	@Override
	public boolean isToWrite(JRComponentElement componentElement, JRXmlWriter reportWriter)
	{
		return true;
	}
	
	/**
	 * The fusion namespace comes from the component key, with the schema location published by the
	 * XML parser of the bundle registered for that namespace URI. The second namespace is the
	 * fixed JasperReports components namespace with prefix c, and only writeMap receives it. A
	 * component that is none of the three handled kinds raises JRRuntimeException rather than
	 * being skipped, so a new component class needs its own branch here.
	 */
	@Override
	public void writeToXml(JRComponentElement componentElement,
			JRXmlWriter reportWriter) throws IOException
	{
		ComponentKey componentKey = componentElement.getComponentKey();
		
		String namespaceURI = componentKey.getNamespace();
		String schemaLocation = ComponentsEnvironment.getInstance(jasperReportsContext)
				.getBundle(namespaceURI).getXmlParser().getPublicSchemaLocation();
		XmlNamespace fusionNamespace = new XmlNamespace(namespaceURI, 
				componentKey.getNamespacePrefix(), schemaLocation);
		XmlNamespace componentsNamespace = new XmlNamespace(
				"http://jasperreports.sourceforge.net/jasperreports/components", "c", 
				"http://jasperreports.sourceforge.net/xsd/components.xsd");

		Component component = componentElement.getComponent();
		if (component instanceof MapComponent)
		{
			writeMap(reportWriter, componentElement, fusionNamespace, componentsNamespace);
		}
		else if (component instanceof ChartComponent)
		{
			ChartComponent chart = (ChartComponent) component;
			writeChart(reportWriter, chart, fusionNamespace);
		}
		else if (component instanceof WidgetComponent)
		{
			WidgetComponent widget = (WidgetComponent) component;
			writeWidget(reportWriter, widget, componentKey, fusionNamespace);
		}
		else
		{
			throw new JRRuntimeException("Unknown component type " 
					+ component.getClass().getName());
		}
	}

	/**
	 * Writes the map element with its evaluation attributes, name expression, map properties and
	 * color ranges, then a mapDataset holding the element dataset and one entity per dataset
	 * entity, then the shape and marker item data. Entity properties and both item data blocks are
	 * written only when the target version compares at or above 5.0.4. For a target of 5.0.3, for
	 * example, the map keeps everything else but drops those parts.
	 */
	protected void writeMap(JRXmlWriter reportWriter,
			JRComponentElement componentElement, XmlNamespace fusionNamespace,
			XmlNamespace componentsNamespace) throws IOException
	{
		MapComponent map = (MapComponent) componentElement.getComponent();
		
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("map", fusionNamespace);
		// The helper leaves out evaluationTime when it equals the default NOW, so a map evaluated
		// immediately carries no such attribute.
		writer.addAttribute("evaluationTime", map.getEvaluationTimeValue(), 
				EvaluationTimeEnum.NOW);
		writer.addAttribute("evaluationGroup", map.getEvaluationGroup());
		writer.addAttribute("entityNamesBundle", map.getEntityNamesBundle());
		
		writer.writeExpression("mapNameExpression", map.getMapNameExpression());
		
		writeProperties(writer, map.getMapProperties(), "mapProperty");
        writeColorRanges(map.getColorRanges(), writer);
        
        MapDataset dataset = map.getDataset();
        // The element dataset is written inside mapDataset before any entity, and the entities
        // follow in list order.
        writer.startElement("mapDataset");

        reportWriter.writeElementDataset(dataset);
        
        List<MapDatasetEntity> entities = dataset.getDatasetEntities();
        for (MapDatasetEntity entity : entities)
        {
        	writer.startElement("entity");
        	
        	// The version check runs for each entity, but its result depends only on the element
        	// and the report, so it is the same for every entity.
        	if (isNewerVersionOrEqual(componentElement, reportWriter, "5.0.4"))
            	writeProperties(writer, entity.getEntityProperties(), "entityProperty");
        	
        	writer.writeExpression("idExpression", entity.getIdExpression());
        	writer.writeExpression("valueExpression", entity.getValueExpression());
        	writer.writeExpression("labelExpression", entity.getLabelExpression());
        	writer.writeExpression("colorExpression", entity.getColorExpression());
        	reportWriter.writeHyperlink("hyperlink", entity.getHyperlink());
        	
        	writer.closeElement();
        }

        // This closes mapDataset only; the map element stays open so that the item data is nested
        // inside it.
        writer.closeElement();
        
        if (isNewerVersionOrEqual(componentElement, reportWriter, "5.0.4"))
        {
	        ItemData shapeData = map.getShapeData();
	        // shapeData is opened in the fusion namespace, while its items are written in the
	        // components namespace.
	        writeItemData(shapeData, writer, reportWriter, fusionNamespace, componentsNamespace, componentElement, "shapeData");
			
	        ItemData markerData = map.getMarkerData();
	        writeItemData(markerData, writer, reportWriter, componentsNamespace, componentsNamespace, componentElement, "markerData");
        }
        
		// Closes the map element opened at the start of the method.
		writer.closeElement();
	}
	
	
	/**
	 * A null itemData writes nothing, not even an empty wrapper. The dataset is optional, and
	 * items whose property list is null or empty are skipped. For example, item data with two
	 * items, one of which has no properties, produces a single item element.
	 */
	private void writeItemData(ItemData itemData, JRXmlWriteHelper writer, JRXmlWriter reportWriter, 
			XmlNamespace namespace, XmlNamespace itemNamespace, JRComponentElement componentElement, 
			String itemDataElement) throws IOException
	{
		if (itemData != null)
		{
			writer.startElement(itemDataElement, namespace);
			
			JRElementDataset dataset = itemData.getDataset();
			if (dataset != null)
				reportWriter.writeElementDataset(dataset);
			
			List<Item>itemList = itemData.getItems();
			if (itemList != null && !itemList.isEmpty())
			{
				for (Item item : itemList)
				{
					if (item.getProperties() != null && !item.getProperties().isEmpty())
						writeItem(item, writer, reportWriter, itemNamespace, componentElement);
				}
			}
			
			writer.closeElement();
		}
	}
	
	/**
	 * Callers pass only items with a non-empty property list. Each property becomes one
	 * itemProperty child, in the same namespace as the item.
	 */
	private void writeItem(Item item, JRXmlWriteHelper writer, JRXmlWriter reportWriter, 
			XmlNamespace namespace, JRComponentElement componentElement) throws IOException
	{
		writer.startElement("item", namespace);
		
		List<ItemProperty> itemProperties = item.getProperties();
		for (ItemProperty property : itemProperties)
		{
			writeItemProperty(property, writer, reportWriter, namespace, componentElement);
		}
		
		writer.closeElement();
	}
	
	/**
	 * The name attribute is always added, and value only when it is non-null, so a property can
	 * carry a literal value, an expression or both. The value expression goes into the core
	 * JasperReports namespace through the version-aware writeExpression below, with writeClass set
	 * to false.
	 */
	private void writeItemProperty(ItemProperty itemProperty, JRXmlWriteHelper writer, JRXmlWriter reportWriter, 
			XmlNamespace namespace, JRComponentElement componentElement) throws IOException
	{
		writer.startElement("itemProperty", namespace);
		writer.addAttribute("name", itemProperty.getName());
		if (itemProperty.getValue() != null)
			writer.addAttribute("value", itemProperty.getValue());
		writeExpression("valueExpression", JRXmlWriter.JASPERREPORTS_NAMESPACE, itemProperty.getValueExpression(), false, componentElement, reportWriter);
		writer.closeElement();
	}
	
	/**
	 * A null list returns at once, and an empty list writes nothing through the loop. Each range
	 * becomes one colorRange element with its color attribute followed by the min, max and label
	 * expressions, in that order.
	 */
	protected void writeColorRanges(List<ColorRange> colorRanges,
			JRXmlWriteHelper writer) throws IOException
	{
		if (colorRanges == null)
		{
			return;
		}
		
		for (ColorRange range : colorRanges)
		{
			writer.startElement("colorRange");
			writer.addAttribute("color", range.getColor());
			writer.writeExpression("minValueExpression", range.getMinValueExpression());
			writer.writeExpression("maxValueExpression", range.getMaxValueExpression());
			writer.writeExpression("labelExpression", range.getLabelExpression());
			writer.closeElement();
		}
	}

	/**
	 * Used by every component kind, with the caller choosing the element name (chartProperty,
	 * dialProperty, taskProperty and so on), so one routine covers every property list. A null
	 * list writes nothing. Each entry becomes one element with a name attribute and a
	 * propertyExpression child.
	 */
	protected void writeProperties(JRXmlWriteHelper writer,
			List<FusionProperty> properties, String elementName) throws IOException
	{
		if (properties != null)
		{
			for (FusionProperty property : properties)
			{
				writer.startElement(elementName);
				writer.addAttribute("name", property.getName());
				writer.writeExpression("propertyExpression", property.getValueExpression());
				writer.closeElement();
			}
		}
	}

	/**
	 * The type and evaluation attributes are added before the hyperlink and the properties because
	 * they belong to the chart element and have to precede any child content. The chartDataset
	 * element is written only when a dataset exists. Each dataset item then becomes an item
	 * element with its series, label, value and display value expressions and its hyperlink.
	 */
	protected void writeChart(JRXmlWriter reportWriter, ChartComponent chart,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("chart", namespace);
		writer.addAttribute("type", chart.getType());
		writer.addAttribute("evaluationTime", chart.getEvaluationTimeValue(), 
				EvaluationTimeEnum.NOW);
		writer.addAttribute("evaluationGroup", chart.getEvaluationGroup());
		
		reportWriter.writeHyperlink("hyperlink", chart.getHyperlink());
		
		writeProperties(writer, chart.getChartProperties(), "chartProperty");
		
		// Trend lines go after the chart properties and before the dataset; moving these calls
		// changes the order of elements in the output.
		for (TrendLine trendLine : chart.getTrendLines())
		{
			writeTrendLine(writer, trendLine);
		}
		
		ChartDataset dataset = chart.getDataset();
		if (dataset != null)
		{
			writer.startElement("chartDataset");
			reportWriter.writeElementDataset(dataset);
			
			List<ChartDatasetItem> datasetItems = dataset.getDatasetItems();
			for (ChartDatasetItem chartDatasetItem : datasetItems)
			{
				writer.startElement("item");
	        	writer.writeExpression("seriesExpression", 
	        			chartDatasetItem.getSeriesExpression());
	        	writer.writeExpression("labelExpression", 
	        			chartDatasetItem.getLabelExpression());
	        	writer.writeExpression("valueExpression", 
	        			chartDatasetItem.getValueExpression());
	        	writer.writeExpression("displayValueExpression", 
	        			chartDatasetItem.getDisplayValueExpression());
	        	reportWriter.writeHyperlink("hyperlink", chartDatasetItem.getHyperlink());
	        	writer.closeElement();
			}
			
			writer.closeElement();
		}
		
		writer.closeElement();
	}

	/**
	 * The helper leaves out trendZone when it equals the default false, so only zone trend lines
	 * carry the attribute. The same routine also serves spark charts and Gantt charts.
	 */
	protected void writeTrendLine(JRXmlWriteHelper writer,
			TrendLine trendLine) throws IOException
	{
		writer.startElement("trendLine");
    	writer.addAttribute("trendZone", trendLine.isTrendZone(), false);
    	writer.addAttribute("color", trendLine.getColor());
    	writer.writeExpression("startValueExpression", 
    			trendLine.getStartValueExpression());
    	writer.writeExpression("endValueExpression", 
    			trendLine.getEndValueExpression());
    	writer.writeExpression("labelExpression", 
    			trendLine.getLabelExpression());
		writer.closeElement();
	}

	/**
	 * The first matching instanceof branch wins. If one widget class extends another, the branch
	 * order therefore decides which writer handles it. A widget class that matches no branch
	 * raises JRRuntimeException.
	 */
	protected void writeWidget(JRXmlWriter reportWriter,
			WidgetComponent widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		if (widget instanceof SingleValueTargetWidget)
		{
			writeSingleValueTargetWidget(reportWriter, 
					(SingleValueTargetWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof SingleValueRangesWidget)
		{
			writeSingleValueRangesWidget(reportWriter, 
					(SingleValueRangesWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof SingleValueWidget)
		{
			writeSingleValueWidget(reportWriter, 
					(SingleValueWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof AngularGauge)
		{
			writeAngularGauge(reportWriter, 
					(AngularGauge) widget, componentKey, namespace);
		}
		else if (widget instanceof LinearGauge)
		{
			writeLinearGauge(reportWriter, (LinearGauge) widget, componentKey,
					namespace);
		}
		else if (widget instanceof ValueSetWidget)
		{
			writeValueSetWidget(reportWriter, (ValueSetWidget) widget, 
					componentKey, namespace);
		}
		else if (widget instanceof SparkChart)
		{
			writeSparkChart(reportWriter, (SparkChart) widget, componentKey, 
					namespace);
		}
		else if (widget instanceof SparkWinLossChart)
		{
			writeSparkWinLossChart(reportWriter, (SparkWinLossChart) widget, 
					componentKey, namespace);
		}
		else if (widget instanceof GanttChart)
		{
			writeGanttChart(reportWriter, (GanttChart) widget, componentKey, 
					namespace);
		}
		else
		{
			throw new JRRuntimeException("Unknown widget component type " 
					+ widget.getClass().getName());
		}
	}
	
	/**
	 * Adds attributes to the element that was just opened, so it has to run right after
	 * startElement and before any child content. evaluationTime is left out when it equals NOW.
	 */
	protected void writeBaseWidgetAttributes(JRXmlWriteHelper writer,
			WidgetComponent widget)
	{
		writer.addAttribute("evaluationTime", widget.getEvaluationTimeValue(), 
				EvaluationTimeEnum.NOW);
		writer.addAttribute("evaluationGroup", widget.getEvaluationGroup());
	}
	
	/**
	 * Produces the first child content of every widget: its widgetProperty elements, followed by
	 * the widget hyperlink.
	 */
	protected void writeBaseWidgetContent(JRXmlWriter reportWriter, WidgetComponent widget)
			throws IOException
	{
		writeProperties(reportWriter.getXmlWriteHelper(), widget.getWidgetProperties(), 
				"widgetProperty");
		reportWriter.writeHyperlink("hyperlink", widget.getHyperlink());
	}

	/**
	 * The element name comes from the component key rather than a fixed string, so each widget tag
	 * handled by this class is written under its own name. The values dataset is optional and
	 * precedes the value expression.
	 */
	protected void writeSingleValueWidget(JRXmlWriter reportWriter,
			SingleValueWidget widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);

		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}
		writer.writeExpression("valueExpression", widget.getValueExpression());
		writer.closeElement();
	}

	/**
	 * Same layout as the single value widget, with the color ranges written after the value
	 * expression.
	 */
	protected void writeSingleValueRangesWidget(JRXmlWriter reportWriter,
			SingleValueRangesWidget widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);

		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}
		writer.writeExpression("valueExpression", widget.getValueExpression());
		writeColorRanges(widget.getColorRanges(), writer);
		
		writer.closeElement();
	}

	/**
	 * Same layout as the ranges widget, with a target expression between the value expression and
	 * the color ranges.
	 */
	protected void writeSingleValueTargetWidget(JRXmlWriter reportWriter,
			SingleValueTargetWidget widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);
		
		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}
		writer.writeExpression("valueExpression", widget.getValueExpression());
		writer.writeExpression("targetExpression", widget.getTargetExpression());
		writeColorRanges(widget.getColorRanges(), writer);
		
		writer.closeElement();
	}

	/**
	 * Unlike the single value widgets, this writes the color ranges before the values dataset.
	 * Each dial then becomes a dial element holding dialProperty children, a value expression and
	 * a hyperlink, and the trend points come last.
	 */
	protected void writeAngularGauge(JRXmlWriter reportWriter,
			AngularGauge widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);
		
		writeColorRanges(widget.getColorRanges(), writer);
		
		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}

		for (AngularDial dial : widget.getDials())
		{
			writer.startElement("dial");
			writeProperties(writer, dial.getDialProperties(), "dialProperty");
			writer.writeExpression("valueExpression", dial.getValueExpression());
			reportWriter.writeHyperlink("hyperlink", dial.getHyperlink());
			writer.closeElement();
		}
		
		writeTrendPoints(widget.getTrendPoints(), writer);

		writer.closeElement();
	}

	/**
	 * Follows the angular gauge layout, with pointer elements in place of dials; pointer
	 * properties use the generic element name property.
	 */
	protected void writeLinearGauge(JRXmlWriter reportWriter,
			LinearGauge widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);
		
		writeColorRanges(widget.getColorRanges(), writer);
		
		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}

		for (LinearPointer pointer : widget.getPointers())
		{
			writer.startElement("pointer");
			writeProperties(writer, pointer.getProperties(), "property");
			writer.writeExpression("valueExpression", pointer.getValueExpression());
			reportWriter.writeHyperlink("hyperlink", pointer.getHyperlink());
			writer.closeElement();
		}
		
		writeTrendPoints(widget.getTrendPoints(), writer);

		writer.closeElement();
	}

	/**
	 * Each trend point becomes a trendPoint element whose color attribute precedes its properties
	 * and its start, end and label expressions.
	 */
	protected void writeTrendPoints(List<TrendPoint> trendPoints,
			JRXmlWriteHelper writer) throws IOException
	{
		for (TrendPoint trendPoint : trendPoints)
		{
			writer.startElement("trendPoint");
			writer.addAttribute("color", trendPoint.getColor());
			writeProperties(writer, trendPoint.getProperties(), "property");
			writer.writeExpression("startValueExpression", 
					trendPoint.getStartValueExpression());
			writer.writeExpression("endValueExpression", 
					trendPoint.getEndValueExpression());
			writer.writeExpression("labelExpression", 
					trendPoint.getLabelExpression());
			writer.closeElement();
		}
	}

	/**
	 * Unlike the other widgets, this wraps the dataset in a valuesDataset element that also holds
	 * every value set, each with its value and label expressions, hyperlink and properties. Of the
	 * two closes at the end, the first ends valuesDataset and the second ends the widget element.
	 */
	protected void writeValueSetWidget(JRXmlWriter reportWriter,
			ValueSetWidget widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);
		

		// The dataset is used without a null check, so this widget must have one set.
		ValueSetDataset dataset = widget.getDataset();
		writer.startElement("valuesDataset");
		reportWriter.writeElementDataset(dataset, false);
		
    	//XXX this does not preserve interlacing of value sets and value set datasets
		for (ValueSet valueSet : dataset.getValueSets())
		{
			writer.startElement("valueSet");
			writer.writeExpression("valueExpression", valueSet.getValueExpression());
			writer.writeExpression("labelExpression", valueSet.getLabelExpression());
			reportWriter.writeHyperlink("hyperlink", valueSet.getHyperlink());
			
			writeProperties(writer, valueSet.getProperties(), "property");
			writer.closeElement();
		}
		writer.closeElement();
		
		writer.closeElement();
	}

	/**
	 * Trend lines come before the valuesDataset wrapper. The wrapper holds the element dataset
	 * followed by one valueExpression element per expression, in list order, and a dataset is
	 * required here as well.
	 */
	protected void writeSparkChart(JRXmlWriter reportWriter,
			SparkChart widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);
		
		for (TrendLine trendLine : widget.getTrendLines())
		{
			writeTrendLine(writer, trendLine);
		}

		SparkDataset dataset = widget.getDataset();
		writer.startElement("valuesDataset");
		reportWriter.writeElementDataset(dataset, false);
		for (JRExpression valueExpression : dataset.getValueExpressions())
		{
			writer.writeExpression("valueExpression", valueExpression);
		}
		writer.closeElement();
		
		writer.closeElement();	
	}

	/**
	 * Each win/loss item becomes an item element holding its result and scoreless expressions,
	 * inside the valuesDataset wrapper. As with the other spark chart, the dataset must be set.
	 */
	protected void writeSparkWinLossChart(JRXmlWriter reportWriter,
			SparkWinLossChart widget, ComponentKey componentKey,
			XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, widget);
		writeBaseWidgetContent(reportWriter, widget);
		

		SparkWinLossDataset dataset = widget.getDataset();
		writer.startElement("valuesDataset");
		reportWriter.writeElementDataset(dataset, false);
		for (SparkWinLossItem winLossItem : dataset.getWinLossItems())
		{
			writer.startElement("item");
			writer.writeExpression("resultExpression", winLossItem.getResultExpression());
			writer.writeExpression("scorelessExpression", winLossItem.getScorelessExpression());
			writer.closeElement();
		}
		writer.closeElement();
		
		writer.closeElement();
	}

	/**
	 * Writes the sections in a fixed order: category sets, processes, tasks, the optional
	 * datatable, connectors, milestones, trend lines and legend items. The processes, tasks and
	 * connectors sections each carry their own properties and an optional dataset before their
	 * entries.
	 */
	protected void writeGanttChart(JRXmlWriter reportWriter, GanttChart chart,
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		writeBaseWidgetAttributes(writer, chart);
		
    	// useDate is left out when it is true and useTime when it is false, these being the
    	// defaults given here. Both are attributes of the chart element, so they have to be added
    	// before writeBaseWidgetContent writes child elements.
    	writer.addAttribute("useDate", chart.useDate(), true);
    	writer.addAttribute("useTime", chart.useTime(), false);
    	
    	writeBaseWidgetContent(reportWriter, chart);
		
		for (CategorySet categorySet : chart.getCategorySets())
		{
			writeGanttCategorySet(reportWriter, categorySet);
		}
		
		writer.startElement("processes");
		writeProperties(writer, chart.getProcessesProperties(), "processesProperty");
		if (chart.getProcessesDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getProcessesDataset(), false);
		}
		for (GanttProcess process : chart.getProcesses())
		{
			writeGanttProcess(reportWriter, process);
		}
		// closeElement(true) lets the helper drop the processes element when nothing was written
		// inside it. The tasks section below uses the plain close instead.
		writer.closeElement(true);
		
		writer.startElement("tasks");
		writeProperties(writer, chart.getTasksProperties(), "tasksProperty");
		if (chart.getTasksDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getTasksDataset(), false);
		}
		for (Task task : chart.getTasks())
		{
			writeGanttTask(reportWriter, task);
		}
		writer.closeElement();

		// A null datatable writes nothing; see writeGanttDatatable.
		writeGanttDatatable(reportWriter, chart.getDatatable());

		writer.startElement("connectors");
		writeProperties(writer, chart.getConnectorsProperties(), "connectorsProperty");
		if (chart.getConnectorsDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getConnectorsDataset(), false);
		}
		for (Connector connector : chart.getConnectors())
		{
			writeGanttConnector(reportWriter, connector);
		}
		writer.closeElement(true);
		
		// Unlike the sections above it, milestones has no section properties, only an optional
		// dataset and the milestone entries, and it too may be dropped when empty.
		writer.startElement("milestones");
		if (chart.getMilestonesDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getMilestonesDataset(), false);
		}
		for (Milestone milestone : chart.getMilestones())
		{
			writeGanttMilestone(reportWriter, milestone);
		}
		writer.closeElement(true);
		
		for (TrendLine trendLine : chart.getTrendLines())
		{
			writeTrendLine(writer, trendLine);
		}

		for (LegendItem legendItem : chart.getLegendItems())
		{
			writer.startElement("legendItem");
			writer.addAttribute("color", legendItem.getColor());
			writer.writeExpression("labelExpression", legendItem.getLabelExpression());
			writer.closeElement();
		}
		
		writer.closeElement();
	}

	/**
	 * Links two tasks by their id expressions, which are written before the connect-start and
	 * connect-end expressions.
	 */
	protected void writeGanttConnector(JRXmlWriter reportWriter,
			Connector connector) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("connector");
		writeProperties(writer, connector.getProperties(), "connectorProperty");
		writer.writeExpression("fromTaskIdExpression", connector.getFromTaskIdExpression());
		writer.writeExpression("toTaskIdExpression", connector.getToTaskIdExpression());
		writer.writeExpression("fromTaskConnectStartExpression", 
				connector.getFromTaskConnectStartExpression());
		writer.writeExpression("toTaskConnectEndExpression", 
				connector.getToTaskConnectEndExpression());
		writer.closeElement();
	}

	/**
	 * A bulk categories expression replaces the individual categories: when it is set, the
	 * category list is not written at all, even if it is non-empty.
	 */
	protected void writeGanttCategorySet(JRXmlWriter reportWriter,
			CategorySet categorySet) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("categorySet");
		writeProperties(writer, categorySet.getProperties(), "categoriesProperty");
		if (categorySet.getBulkCategoriesExpression() != null)
		{
			writer.writeExpression("bulkCategoriesExpression", 
					categorySet.getBulkCategoriesExpression());
		}
		else
		{
			for (Category category : categorySet.getCategories())
			{
				writer.startElement("category");
				writeProperties(writer, category.getProperties(), "categoryProperty");
				writer.writeExpression("startExpression", category.getStartExpression());
				writer.writeExpression("endExpression", category.getEndExpression());
				writer.writeExpression("labelExpression", category.getLabelExpression());
				reportWriter.writeHyperlink("hyperlink", category.getHyperlink());
				writer.closeElement();
			}
		}
		writer.closeElement();
	}

	/**
	 * Also called from writeGanttTask for a process embedded in a task.
	 */
	protected void writeGanttProcess(JRXmlWriter reportWriter,
			GanttProcess process) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("process");
		writeProperties(writer, process.getProperties(), "processProperty");
		writer.writeExpression("idExpression", process.getIdExpression());
		writer.writeExpression("labelExpression", process.getLabelExpression());
		reportWriter.writeHyperlink("hyperlink", process.getHyperlink());
		writer.closeElement();
	}

	/**
	 * A process id expression takes precedence over an embedded process, and when both are null
	 * neither is written. A milestone attached to the task is nested inside the task element,
	 * after its hyperlink.
	 */
	protected void writeGanttTask(JRXmlWriter reportWriter, Task task) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("task");
		writeProperties(writer, task.getProperties(), "taskProperty");
		writer.writeExpression("idExpression", task.getIdExpression());
		
		if (task.getProcessIdExpression() != null)
		{
			writer.writeExpression("processIdExpression", task.getProcessIdExpression());
		}
		else if (task.getProcess() != null)
		{
			writeGanttProcess(reportWriter, task.getProcess());
		}
		
		writer.writeExpression("startExpression", task.getStartExpression());
		writer.writeExpression("endExpression", task.getEndExpression());
		writer.writeExpression("labelExpression", task.getLabelExpression());
		writer.writeExpression("percentCompleteExpression", task.getPercentCompleteExpression());
		writer.writeExpression("isGroupExpression", task.getIsGroupExpression());
		reportWriter.writeHyperlink("hyperlink", task.getHyperlink());
		
		if (task.getMilestone() != null)
		{
			writeGanttMilestone(reportWriter, task.getMilestone());
		}
		
		writer.closeElement();
	}
	
	/**
	 * Each column becomes a datacolumn element with its properties, header text expression and
	 * header hyperlink, followed by one item element per column item in list order.
	 */
	protected void writeGanttDatatable(JRXmlWriter reportWriter, Datatable datatable) 
			throws IOException
	{
		if( datatable == null ) 
			return;
		
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("datatable");
		writeProperties(writer, datatable.getProperties(), "datatableProperty");
		
		for(DatatableColumn column: datatable.getColumns()) {
			writer.startElement("datacolumn");

			writeProperties(writer, column.getColumnProperties(), "columnProperty");
			
			writer.writeExpression("headerTextExpression", column.getHeaderTextExpression());
			reportWriter.writeHyperlink("headerHyperlink", column.getHeaderHyperlink());
			
			for(DatatableColumnItem item: column.getItems()) {
				writer.startElement("item");
				
				writeProperties(writer, item.getProperties(), "itemProperty");
				writer.writeExpression("textExpression", item.getTextExpression());
				reportWriter.writeHyperlink("hyperlink", item.getHyperlink());
				
				writer.closeElement();
			}
			
			writer.closeElement();
		}
		
		writer.closeElement();
	}

	/**
	 * Used both for the milestones section of the chart and for a milestone nested inside a task.
	 */
	protected void writeGanttMilestone(JRXmlWriter reportWriter, Milestone milestone)
			throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("milestone");
		writeProperties(writer, milestone.getProperties(), "milestoneProperty");
		writer.writeExpression("taskIdExpression", milestone.getTaskIdExpression());
		writer.writeExpression("dateExpression", milestone.getDateExpression());
		reportWriter.writeHyperlink("hyperlink", milestone.getHyperlink());
		writer.closeElement();
	}
	
	
	/**
	 * Resolution order is the component-specific property on the element, then the same property
	 * on the report, then the report-wide version property. For a component key named map, the
	 * property looked up is net.sf.jasperreports.components.map.version. The result is null when
	 * none of the three is set.
	 */
	public static String getVersion(JasperReportsContext jasperReportsContext, 
			JRComponentElement componentElement, JRXmlWriter reportWriter)
	{
		String version = null;
		ComponentKey componentKey = componentElement.getComponentKey();
		String versionProperty = 
			"net.sf.jasperreports.components." + componentKey.getName() + ".version";
		
		// element-level version overrides the report-level settings
		if(componentElement.getPropertiesMap().containsProperty(versionProperty))
		{
			version = componentElement.getPropertiesMap().getProperty(versionProperty);
		}
		else
		{
			JRReport report = reportWriter.getReport();
			version = 
				JRPropertiesUtil.getInstance(jasperReportsContext)
					.getProperty(report, versionProperty);
			// Fallback used only when the report sets no component-specific version.
			if (version == null)
			{
				version = 
					JRPropertiesUtil.getInstance(jasperReportsContext)
						.getProperty(report, "net.sf.jasperreports.report.version");
			}
		}
		
		return version;
	}
	
	/**
	 * Returns true when the resolved version is at or above oldVersion. For example, a resolved
	 * 5.1.0 against 5.0.4 compares non-negative and gives true, while 4.1.1 against 5.0.4 gives
	 * false. The version is resolved again on every call.
	 */
	protected boolean isNewerVersionOrEqual(JRComponentElement componentElement, JRXmlWriter reportWriter, 
			String oldVersion)
	{
		return versionComparator.compare(
				getVersion(jasperReportsContext, componentElement, reportWriter), oldVersion) >= 0;
	}
	
	/**
	 * Targets at or above 4.1.1 use the helper overload without the writeClass flag. Older targets
	 * use the overload that takes writeClass, passed through unchanged from the caller.
	 */
	protected void writeExpression(String name, XmlNamespace namespace, 
			JRExpression expression, boolean writeClass, JRComponentElement componentElement, 
			JRXmlWriter reportWriter) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		if (isNewerVersionOrEqual(componentElement, reportWriter, "4.1.1"))
		{
			writer.writeExpression(name, namespace, expression);
		}
		else
		{
			writer.writeExpression(name, namespace, expression, writeClass);
		}
	}
}
