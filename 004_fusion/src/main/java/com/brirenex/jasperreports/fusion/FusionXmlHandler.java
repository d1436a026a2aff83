/*
 * Reads and writes the XML form of the map, chart and widget report components. For reading,
 * configureDigester registers Commons Digester rules keyed by element paths. During a parse, each
 * matched element creates a design object on the digester stack, its attributes and expression
 * children are set on it, and at its closing tag it is handed to the object below it. For writing,
 * writeToXml picks a writer by the component's runtime type and emits the element tree through the
 * report writer's JRXmlWriteHelper in the component's namespace. The child names a write method
 * emits must match the paths its add...Rules method registers, or a saved report will not load
 * again. The class holds no state, so each method depends only on its arguments.
 */
package com.brirenex.jasperreports.fusion;

import com.brirenex.jasperreports.fusion.charts.ChartComponent;
import com.brirenex.jasperreports.fusion.charts.ChartDataset;
import com.brirenex.jasperreports.fusion.charts.ChartDatasetItem;
import com.brirenex.jasperreports.fusion.charts.DesignChartDataset;
import com.brirenex.jasperreports.fusion.charts.StandardChartComponent;
import com.brirenex.jasperreports.fusion.charts.StandardChartDatasetItem;
import com.brirenex.jasperreports.fusion.maps.DesignMapDataset;
import com.brirenex.jasperreports.fusion.maps.MapComponent;
import com.brirenex.jasperreports.fusion.maps.MapDataset;
import com.brirenex.jasperreports.fusion.maps.MapDatasetEntity;
import com.brirenex.jasperreports.fusion.maps.StandardMapComponent;
import com.brirenex.jasperreports.fusion.maps.StandardMapDatasetEntity;
import com.brirenex.jasperreports.fusion.widgets.AngularDial;
import com.brirenex.jasperreports.fusion.widgets.AngularGauge;
import com.brirenex.jasperreports.fusion.widgets.DesignSparkDataset;
import com.brirenex.jasperreports.fusion.widgets.DesignSparkWinLossDataset;
import com.brirenex.jasperreports.fusion.widgets.DesignValueSetDataset;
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
import com.brirenex.jasperreports.fusion.widgets.StandardAngularDial;
import com.brirenex.jasperreports.fusion.widgets.StandardAngularGauge;
import com.brirenex.jasperreports.fusion.widgets.StandardLinearGauge;
import com.brirenex.jasperreports.fusion.widgets.StandardLinearPointer;
import com.brirenex.jasperreports.fusion.widgets.StandardSingleValueRangesWidget;
import com.brirenex.jasperreports.fusion.widgets.StandardSingleValueTargetWidget;
import com.brirenex.jasperreports.fusion.widgets.StandardSingleValueWidget;
import com.brirenex.jasperreports.fusion.widgets.StandardSparkChart;
import com.brirenex.jasperreports.fusion.widgets.StandardSparkWinLossChart;
import com.brirenex.jasperreports.fusion.widgets.StandardSparkWinLossItem;
import com.brirenex.jasperreports.fusion.widgets.StandardTrendPoint;
import com.brirenex.jasperreports.fusion.widgets.StandardValueSet;
import com.brirenex.jasperreports.fusion.widgets.StandardValueSetWidget;
import com.brirenex.jasperreports.fusion.widgets.TrendPoint;
import com.brirenex.jasperreports.fusion.widgets.ValueSet;
import com.brirenex.jasperreports.fusion.widgets.ValueSetDataset;
import com.brirenex.jasperreports.fusion.widgets.ValueSetWidget;
import com.brirenex.jasperreports.fusion.widgets.WidgetComponent;
import com.brirenex.jasperreports.fusion.widgets.WidgetDatasetXmlFactory;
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
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardCategory;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardCategorySet;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardConnector;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardDatatable;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardDatatableColumn;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardDatatableColumnItem;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardGanttChart;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardLegendItem;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardMilestone;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardProcess;
import com.brirenex.jasperreports.fusion.widgets.gantt.StandardTask;
import com.brirenex.jasperreports.fusion.widgets.gantt.Task;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentKey;
import net.sf.jasperreports.engine.component.ComponentXmlWriter;
import net.sf.jasperreports.engine.component.ComponentsEnvironment;
import net.sf.jasperreports.engine.component.XmlDigesterConfigurer;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.JRXmlWriteHelper;
import net.sf.jasperreports.engine.util.XmlNamespace;
import net.sf.jasperreports.engine.xml.ColorPropertyRule;
import net.sf.jasperreports.engine.xml.JRExpressionFactory.BooleanExpressionFactory;
import net.sf.jasperreports.engine.xml.JRExpressionFactory.DateExpressionFactory;
import net.sf.jasperreports.engine.xml.JRExpressionFactory.NumberExpressionFactory;
import net.sf.jasperreports.engine.xml.JRExpressionFactory.ObjectExpressionFactory;
import net.sf.jasperreports.engine.xml.JRExpressionFactory.StringExpressionFactory;
import net.sf.jasperreports.engine.xml.JRHyperlinkFactory;
import net.sf.jasperreports.engine.xml.JRXmlWriter;
import net.sf.jasperreports.engine.xml.XmlConstantPropertyRule;

import org.apache.commons.digester.Digester;

/**
 * Implements both halves of the component XML contract: the digester configurer used when loading
 * reports and the writer used when saving them. Every step is a protected method, so a subclass
 * can override one element type's parsing or writing and leave the rest alone.
 */
public class FusionXmlHandler implements XmlDigesterConfigurer, ComponentXmlWriter
{

	/**
	 * Registers the three rule groups before parsing starts. Each group hangs off different
	 * element names under componentElement, so the order of these calls does not change which
	 * rules match.
	 */
	@Override
	public void configureDigester(Digester digester) {
		addMapRules(digester);
		addChartRules(digester);
		addWidgetRules(digester);
	}

	protected void addMapRules(Digester digester)
	{
		// The leading wildcard matches a map element under a componentElement at any depth. The
		// object created here stays on the digester stack until the map's closing tag, so every
		// rule below whose pattern extends mapPattern acts on this map or on an object pushed
		// above it.
		String mapPattern = "*/componentElement/map";
		digester.addObjectCreate(mapPattern, StandardMapComponent.class);
		// Sets the map element's own attributes, with evaluationTime routed through the enum
		// conversion; any other attribute, such as evaluationGroup or entityNamesBundle, goes to
		// the setter of the same name.
		setEvaluationPropertiesRules(digester, mapPattern);
		addExpressionRules(digester, mapPattern + "/mapNameExpression", StringExpressionFactory.class, "setMapNameExpression");
		String mapPropertyPattern = mapPattern + "/mapProperty";
		// Each mapProperty child becomes a StandardFusionProperty that is passed to the map's
		// addMapProperty, one call per element, in document order.
		addFusionPropertyRules(digester, mapPropertyPattern, "addMapProperty");
		
		// Color ranges hang directly under the map element, so addColorRange is called on the map
		// itself.
		addColorRangeRules(digester, mapPattern);

		// The mapDataset child is built as a DesignMapDataset and, at its closing tag, passed to
		// setDataset on the map below it on the stack. Naming MapDataset as the parameter type
		// makes Digester look for the setter declared with the interface rather than with the
		// concrete class.
		String datasetPattern = mapPattern + "/mapDataset";
		digester.addObjectCreate(datasetPattern, DesignMapDataset.class);
		digester.addSetNext(datasetPattern, "setDataset", MapDataset.class.getName());

		// Entities nest inside mapDataset, so while they are parsed the DesignMapDataset is the
		// object below them, and addDatasetEntity is called on the dataset rather than on the map.
		String datasetEntityPattern = datasetPattern + "/entity";
		digester.addObjectCreate(datasetEntityPattern, StandardMapDatasetEntity.class);
		digester.addSetNext(datasetEntityPattern, "addDatasetEntity", MapDatasetEntity.class.getName());
		addExpressionRules(digester, datasetEntityPattern + "/idExpression", StringExpressionFactory.class, "setIdExpression");
		addExpressionRules(digester, datasetEntityPattern + "/valueExpression", NumberExpressionFactory.class, "setValueExpression");
		addExpressionRules(digester, datasetEntityPattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
		// The color comes in as an Object expression, while id and label are String expressions
		// and value is a Number expression; the factory fixes the type whatever the body text
		// holds.
		addExpressionRules(digester, datasetEntityPattern + "/colorExpression", ObjectExpressionFactory.class, "setColorExpression");
		addHyperlinkRules(digester, datasetEntityPattern + "/hyperlink");
	}
	
	/**
	 * Shared by maps and by range-based widgets and gauges. pattern is the owner element's path,
	 * and each colorRange child is passed to that owner's addColorRange.
	 */
	protected void addColorRangeRules(Digester digester, String pattern)
	{
		String colorRangePattern = pattern + "/colorRange";
		digester.addObjectCreate(colorRangePattern, StandardColorRange.class);
		// No general attribute mapping is registered for colorRange, so color is the only
		// attribute read, converted from text by ColorPropertyRule.
		digester.addRule(colorRangePattern, new ColorPropertyRule("color"));
		digester.addSetNext(colorRangePattern, "addColorRange", ColorRange.class.getName());
		addExpressionRules(digester, colorRangePattern + "/minValueExpression", NumberExpressionFactory.class, "setMinValueExpression");
		addExpressionRules(digester, colorRangePattern + "/maxValueExpression", NumberExpressionFactory.class, "setMaxValueExpression");
		addExpressionRules(digester, colorRangePattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
	}
	
	/**
	 * Convenience overload that links the hyperlink through setHyperlink, the setter name most
	 * owners use.
	 */
	protected void addHyperlinkRules(Digester digester, String pattern)
	{
		addHyperlinkRules(digester, pattern, "setHyperlink");
	}

	/**
	 * JRHyperlinkFactory builds the hyperlink from the element, and methodName lets an owner with
	 * a differently named setter, such as a datatable column's setHeaderHyperlink, reuse the same
	 * rules.
	 */
	protected void addHyperlinkRules(Digester digester, String pattern, String methodName)
	{
		digester.addFactoryCreate(pattern, JRHyperlinkFactory.class);
		digester.addSetNext(pattern, methodName, JRHyperlink.class.getName());
	}

	/**
	 * Splits attribute handling in two. The plain mapping lists evaluationTime with no matching
	 * property name, which makes Digester skip that attribute, while any other attribute is still
	 * set by name. XmlConstantPropertyRule then converts the evaluationTime text into an
	 * EvaluationTimeEnum constant and sets it through evaluationTimeValue.
	 */
	protected void setEvaluationPropertiesRules(Digester digester, String pattern)
	{
		digester.addSetProperties(pattern, new String[]{"evaluationTime"}, new String[]{});
		digester.addRule(pattern, new XmlConstantPropertyRule("evaluationTime", "evaluationTimeValue", EvaluationTimeEnum.values()));
	}

	/**
	 * Builds one named property element. Its attributes, such as name, go to matching setters, and
	 * the propertyExpression child holds the value as an Object expression. addMethod names the
	 * owner's method, which varies by owner: addMapProperty, addChartProperty, addDialProperty,
	 * addProperty and so on.
	 */
	protected void addFusionPropertyRules(Digester digester, String pattern, String addMethod)
	{
		digester.addObjectCreate(pattern, StandardFusionProperty.class);
		digester.addSetProperties(pattern);
		addExpressionRules(digester, pattern + "/propertyExpression", ObjectExpressionFactory.class, "setValueExpression");
		digester.addSetNext(pattern, addMethod, FusionProperty.class.getName());
	}

	/**
	 * Used by every expression child. The factory creates an expression whose value type is fixed
	 * by factoryClass, setText gets the element's body text, and setterMethod hands the expression
	 * to the owner. Digester runs end actions in reverse registration order, so the owner receives
	 * the expression before setText runs; this works because both calls act on the same object.
	 */
	protected void addExpressionRules(Digester digester, String expressionPattern, Class factoryClass, String setterMethod)
	{
		digester.addFactoryCreate(expressionPattern, factoryClass);
		digester.addCallMethod(expressionPattern, "setText", 0);
		digester.addSetNext(expressionPattern, setterMethod, JRExpression.class.getName());
	}

	/**
	 * Serializes one component. The namespace URI and prefix come from the component key, and the
	 * public schema location is taken from the XML parser of the components bundle registered for
	 * that URI. All three go into the XmlNamespace used to open the top element.
	 */
	public void writeToXml(ComponentKey componentKey, Component component, JRXmlWriter reportWriter) throws IOException
	{
		String namespaceURI = componentKey.getNamespace();
		String schemaLocation = ComponentsEnvironment.getComponentsBundle(namespaceURI).getXmlParser().getPublicSchemaLocation();
		XmlNamespace namespace = new XmlNamespace(namespaceURI, componentKey.getNamespacePrefix(), schemaLocation);

		// Dispatch by runtime type. If an object implemented more than one of these interfaces,
		// the first matching branch would decide how it is written.
		if (component instanceof MapComponent)
		{
			MapComponent map = (MapComponent) component;
			writeMap(reportWriter, map, namespace);
		}
		else if (component instanceof ChartComponent)
		{
			ChartComponent chart = (ChartComponent) component;
			writeChart(reportWriter, chart, namespace);
		}
		else if (component instanceof WidgetComponent)
		{
			WidgetComponent widget = (WidgetComponent) component;
			writeWidget(reportWriter, widget, componentKey, namespace);
		}
		else
		{
			// A component implementing none of the three interfaces cannot be written, and the
			// exception names its class.
			throw new JRRuntimeException("Unknown component type " + component.getClass().getName());
		}
	}

	/**
	 * Writes the map's attributes, then its name expression, properties, color ranges and dataset,
	 * mirroring the paths registered in addMapRules. evaluationTime is left out when it equals
	 * NOW, the default passed to addAttribute, so only a value such as REPORT appears in the
	 * output.
	 */
	protected void writeMap(JRXmlWriter reportWriter, MapComponent map, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("map", namespace);

		writer.addAttribute("evaluationTime", map.getEvaluationTimeValue(), EvaluationTimeEnum.NOW);
		writer.addAttribute("evaluationGroup", map.getEvaluationGroup());
		writer.addAttribute("entityNamesBundle", map.getEntityNamesBundle());

		writer.writeExpression("mapNameExpression", map.getMapNameExpression(), false);
		// getMapProperties must return a list, possibly empty, because writeProperties iterates it
		// without a null check.
		writeProperties(writer, map.getMapProperties(), "mapProperty");

		writeColorRanges(map.getColorRanges(), writer);

		// Unlike writeChart, there is no null test here: the map must carry a dataset, and a
		// mapDataset element is written even when it holds no entities.
		MapDataset dataset = map.getDataset();
		writer.startElement("mapDataset");
		// The dataset's own content from the report writer goes inside mapDataset, ahead of the
		// entity children.
		reportWriter.writeElementDataset(dataset);

		// Entities are written in list order. Each has its four expressions and a hyperlink,
		// matching the child names the entity rules expect.
		List entities = dataset.getDatasetEntities();
		for (Iterator it = entities.iterator(); it.hasNext();)
		{
			MapDatasetEntity entity = (MapDatasetEntity) it.next();
			writer.startElement("entity");
			writer.writeExpression("idExpression", entity.getIdExpression(), false);
			writer.writeExpression("valueExpression", entity.getValueExpression(), false);
			writer.writeExpression("labelExpression", entity.getLabelExpression(), false);
			writer.writeExpression("colorExpression", entity.getColorExpression(), false);
			reportWriter.writeHyperlink("hyperlink", entity.getHyperlink());
			writer.closeElement();
		}

		// The first close ends mapDataset and the second ends map. The helper always closes the
		// innermost open element, so these calls must stay balanced with the startElement calls
		// above.
		writer.closeElement();

		writer.closeElement();
	}

	/**
	 * Writes one colorRange per entry, with color as an attribute and the min, max and label
	 * expressions as children. A null list and an empty list both write nothing.
	 */
	protected void writeColorRanges(List colorRanges, JRXmlWriteHelper writer) throws IOException
	{
		if (colorRanges == null)
		{
			return;
		}

		for (Iterator it = colorRanges.iterator(); it.hasNext();)
		{
			ColorRange range = (ColorRange) it.next();
			writer.startElement("colorRange");
			writer.addAttribute("color", range.getColor());
			writer.writeExpression("minValueExpression", range.getMinValueExpression(), false);
			writer.writeExpression("maxValueExpression", range.getMaxValueExpression(), false);
			writer.writeExpression("labelExpression", range.getLabelExpression(), false);
			writer.closeElement();
		}
	}

	/**
	 * Emits one element per property, named by elementName so each owner gets the name its parse
	 * rules expect, for example mapProperty, chartProperty or dialProperty. The property name
	 * becomes the name attribute. The list may be empty but must not be null.
	 */
	protected void writeProperties(JRXmlWriteHelper writer, List properties, String elementName) throws IOException
	{
		for (Iterator it = properties.iterator(); it.hasNext();)
		{
			FusionProperty property = (FusionProperty) it.next();
			writer.startElement(elementName);
			writer.addAttribute("name", property.getName());
			writer.writeExpression("propertyExpression", property.getValueExpression(), false);
			writer.closeElement();
		}
	}

	
	/**
	 * Chart parse rules. They follow the map's pattern but add a top-level hyperlink, trend lines
	 * and a dataset of items, and they read the chart's attributes, such as type, through the
	 * general mapping in setEvaluationPropertiesRules.
	 */
	protected void addChartRules(Digester digester)
	{
		String chartPattern = "*/componentElement/chart";
		digester.addObjectCreate(chartPattern, StandardChartComponent.class);
		setEvaluationPropertiesRules(digester, chartPattern);
		addHyperlinkRules(digester, chartPattern + "/hyperlink");

		String chartPropertyPattern = chartPattern + "/chartProperty";
		addFusionPropertyRules(digester, chartPropertyPattern, "addChartProperty");
		
		// Chart trend lines take Number expressions for their start and end values; the Gantt
		// chart reuses addTrendLineRules with Date expressions instead.
		addTrendLineRules(digester, chartPattern + "/trendLine", NumberExpressionFactory.class);

		String datasetPattern = chartPattern + "/chartDataset";
		digester.addObjectCreate(datasetPattern, DesignChartDataset.class);
		digester.addSetNext(datasetPattern, "setDataset", ChartDataset.class.getName());
		
		// Items nest under chartDataset, so addDatasetItem is called on the DesignChartDataset,
		// once per item element, in document order.
		String datasetItemPattern = datasetPattern + "/item";
		digester.addObjectCreate(datasetItemPattern, StandardChartDatasetItem.class);
		digester.addSetNext(datasetItemPattern, "addDatasetItem", ChartDatasetItem.class.getName());
		
		addExpressionRules(digester, datasetItemPattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
		addExpressionRules(digester, datasetItemPattern + "/seriesExpression", StringExpressionFactory.class, "setSeriesExpression");
		addExpressionRules(digester, datasetItemPattern + "/valueExpression", NumberExpressionFactory.class, "setValueExpression");
		addExpressionRules(digester, datasetItemPattern + "/displayValueExpression", StringExpressionFactory.class, "setDisplayValueExpression");
		addHyperlinkRules(digester, datasetItemPattern + "/hyperlink");
	}
	
	/**
	 * Parses trendLine elements for any owner that has an addTrendLine method.
	 * valueExpressionFactory sets the type of the start and end values, while the label is always
	 * a String expression.
	 */
	protected void addTrendLineRules(Digester digester, String trendLinePattern, Class valueExpressionFactory)
	{
		digester.addObjectCreate(trendLinePattern, StandardTrendLine.class);
		// All attributes except color are set by name, so a trendZone attribute reaches its setter
		// through this mapping. Color is excluded here because its text needs the conversion done
		// by ColorPropertyRule on the next line.
		digester.addSetProperties(trendLinePattern, new String[]{"color"}, new String[]{});
		digester.addRule(trendLinePattern, new ColorPropertyRule("color"));
		digester.addSetNext(trendLinePattern, "addTrendLine", TrendLine.class.getName());
		addExpressionRules(digester, trendLinePattern + "/startValueExpression", valueExpressionFactory, "setStartValueExpression");
		addExpressionRules(digester, trendLinePattern + "/endValueExpression", valueExpressionFactory, "setEndValueExpression");
		addExpressionRules(digester, trendLinePattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
	}

	/**
	 * Writes the attributes, hyperlink, properties and trend lines before the dataset. A chart
	 * whose dataset is null gets no chartDataset element at all.
	 */
	protected void writeChart(JRXmlWriter reportWriter, ChartComponent chart, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writer.startElement("chart", namespace);

		// type has no dedicated parse rule; it is read back by the general attribute mapping
		// registered in setEvaluationPropertiesRules.
		writer.addAttribute("type", chart.getType());
		writer.addAttribute("evaluationTime", chart.getEvaluationTimeValue(), EvaluationTimeEnum.NOW);
		writer.addAttribute("evaluationGroup", chart.getEvaluationGroup());

		reportWriter.writeHyperlink("hyperlink", chart.getHyperlink());

		writeProperties(writer, chart.getChartProperties(), "chartProperty");
		
		// getTrendLines must not return null. Each entry goes through writeTrendLine, which is
		// shared with spark and Gantt charts.
		for (Iterator it = chart.getTrendLines().iterator(); it.hasNext();)
		{
			TrendLine trendLine = (TrendLine) it.next();
			writeTrendLine(writer, trendLine);
		}
		
		// When the dataset is present, its items are written in list order inside chartDataset.
		// Each item has series, label, value and display value expressions plus a hyperlink.
		ChartDataset dataset = chart.getDataset();
		if (dataset != null)
		{
			writer.startElement("chartDataset");
			reportWriter.writeElementDataset(dataset);

			List entities = dataset.getDatasetItems();
			for (Iterator it = entities.iterator(); it.hasNext();)
			{
				ChartDatasetItem item = (ChartDatasetItem) it.next();
				writer.startElement("item");
				writer.writeExpression("seriesExpression", item.getSeriesExpression(), false);
				writer.writeExpression("labelExpression", item.getLabelExpression(), false);
				writer.writeExpression("valueExpression", item.getValueExpression(), false);
				writer.writeExpression("displayValueExpression", item.getDisplayValueExpression(), false);
				reportWriter.writeHyperlink("hyperlink", item.getHyperlink());
				writer.closeElement();
			}

			writer.closeElement();
		}

		writer.closeElement();
	}

	/**
	 * Emits one trendLine with color as an attribute, matching the attribute-based parsing in
	 * addTrendLineRules, followed by the start, end and label expressions.
	 */
	protected void writeTrendLine(JRXmlWriteHelper writer, TrendLine trendLine) throws IOException
	{
		writer.startElement("trendLine");
		// trendZone is written only when true, since false is the default passed to addAttribute;
		// a line that is not a zone therefore has no trendZone attribute.
		writer.addAttribute("trendZone", trendLine.isTrendZone(), false);
		writer.addAttribute("color", trendLine.getColor());
		writer.writeExpression("startValueExpression", trendLine.getStartValueExpression(), false);
		writer.writeExpression("endValueExpression", trendLine.getEndValueExpression(), false);
		writer.writeExpression("labelExpression", trendLine.getLabelExpression(), false);
		writer.closeElement();
	}
	
	
	/**
	 * Registers each widget element name. Several names share one class: thermometer and cylinder
	 * both build StandardSingleValueWidget, and the three range widgets share another. The writers
	 * emit the element name taken from the component key, not from the class.
	 */
	protected void addWidgetRules(Digester digester)
	{
		addSingleValueWidgetRules(digester, "*/componentElement/thermometer", StandardSingleValueWidget.class);
		addSingleValueWidgetRules(digester, "*/componentElement/cylinder", StandardSingleValueWidget.class);
		addSingleValueRangesWidgetRules(digester, "*/componentElement/bulb", StandardSingleValueRangesWidget.class);
		addSingleValueRangesWidgetRules(digester, "*/componentElement/horizontalLED", StandardSingleValueRangesWidget.class);
		addSingleValueRangesWidgetRules(digester, "*/componentElement/verticalLED", StandardSingleValueRangesWidget.class);
		addSingleValueTargetWidgetRules(digester, "*/componentElement/horizontalBullet", StandardSingleValueTargetWidget.class);
		addSingleValueTargetWidgetRules(digester, "*/componentElement/verticalBullet", StandardSingleValueTargetWidget.class);
		addAngularGaugeRules(digester);
		addLinearGaugeRules(digester);
		addValueSetWidgetRules(digester, "*/componentElement/funnel");
		addValueSetWidgetRules(digester, "*/componentElement/pyramid");
		addSparkChartRules(digester, "*/componentElement/sparkLine");
		addSparkChartRules(digester, "*/componentElement/sparkColumn");
		addSparkWinLossChartRules(digester);
		addGanttChartRules(digester);
	}

	/**
	 * Common to every widget. It creates the object, maps its evaluation attributes, collects
	 * widgetProperty children through addWidgetProperty and reads an optional hyperlink. The other
	 * widget rule builders call it first and then add their own child paths under the same
	 * pattern.
	 */
	protected void addBaseWidgetRules(Digester digester, String pattern, Class objectType)
	{
		digester.addObjectCreate(pattern, objectType);
		setEvaluationPropertiesRules(digester, pattern);
		
		String widgetPropertyPattern = pattern + "/widgetProperty";
		addFusionPropertyRules(digester, widgetPropertyPattern, "addWidgetProperty");
		
		addHyperlinkRules(digester, pattern + "/hyperlink");
	}

	/**
	 * Single-value widgets get the base rules, a dataset element passed to setValuesDataset, and a
	 * numeric valueExpression.
	 */
	protected void addSingleValueWidgetRules(Digester digester, String widgetPattern, Class widgetClass)
	{
		addBaseWidgetRules(digester, widgetPattern, widgetClass);
		addWidgetDatasetRules(digester, widgetPattern, "setValuesDataset");
		addExpressionRules(digester, widgetPattern + "/valueExpression", NumberExpressionFactory.class, "setValueExpression");
	}
	
	/**
	 * The dataset element belongs to the core report namespace, not to the component's, so the
	 * rule namespace is switched to it while these two rules are registered and then put back.
	 * With a namespace-aware digester, rules match only elements in the namespace in force when
	 * they were added. Without the restore, every later rule would be tied to the core namespace
	 * and miss component elements.
	 */
	protected void addWidgetDatasetRules(Digester digester, String pattern, String setMethodName)
	{
		// The current namespace is saved before the switch so that the restore below returns to
		// whatever the caller had set.
		String componentNamespace = digester.getRuleNamespaceURI();
		digester.setRuleNamespaceURI("http://jasperreports.sourceforge.net/jasperreports");
		
		String elementDatasetPattern = pattern + "/dataset";
		digester.addFactoryCreate(elementDatasetPattern, WidgetDatasetXmlFactory.class);
		// No parameter type is named, so Digester looks up setMethodName using the class of the
		// object the factory created.
		digester.addSetNext(elementDatasetPattern, setMethodName);

		digester.setRuleNamespaceURI(componentNamespace);
	}
	
	/**
	 * Builds on the single-value rules and adds colorRange children.
	 */
	protected void addSingleValueRangesWidgetRules(Digester digester, String widgetPattern, Class widgetClass)
	{
		addSingleValueWidgetRules(digester, widgetPattern, widgetClass);
		addColorRangeRules(digester, widgetPattern);
	}

	/**
	 * Builds on the ranges rules, so a bullet widget accepts a value, a dataset and color ranges,
	 * and also a numeric targetExpression.
	 */
	protected void addSingleValueTargetWidgetRules(Digester digester, String widgetPattern, Class widgetClass)
	{
		addSingleValueRangesWidgetRules(digester, widgetPattern, widgetClass);
		addExpressionRules(digester, widgetPattern + "/targetExpression", NumberExpressionFactory.class, "setTargetExpression");
	}

	/**
	 * The single-value checks run from the narrowest type to the broadest. If the target type
	 * extends the ranges type, and that type extends the plain one, moving a broader check up
	 * would route a bullet to a writer that leaves out its target expression or color ranges. A
	 * widget matching none of these types ends in a JRRuntimeException naming its class.
	 */
	protected void writeWidget(JRXmlWriter reportWriter, WidgetComponent widget, ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		if (widget instanceof SingleValueTargetWidget)
		{
			writeSingleValueTargetWidget(reportWriter, (SingleValueTargetWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof SingleValueRangesWidget)
		{
			writeSingleValueRangesWidget(reportWriter, (SingleValueRangesWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof SingleValueWidget)
		{
			writeSingleValueWidget(reportWriter, (SingleValueWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof AngularGauge)
		{
			writeAngularGauge(reportWriter, (AngularGauge) widget, componentKey, namespace);
		}
		else if (widget instanceof LinearGauge)
		{
			writeLinearGauge(reportWriter, (LinearGauge) widget, componentKey, namespace);
		}
		else if (widget instanceof ValueSetWidget)
		{
			writeValueSetWidget(reportWriter, (ValueSetWidget) widget, componentKey, namespace);
		}
		else if (widget instanceof SparkChart)
		{
			writeSparkChart(reportWriter, (SparkChart) widget, componentKey, namespace);
		}
		else if (widget instanceof SparkWinLossChart)
		{
			writeSparkWinLossChart(reportWriter, (SparkWinLossChart) widget, componentKey, namespace);
		}
		else if (widget instanceof GanttChart)
		{
			writeGanttChart(reportWriter, (GanttChart)widget, componentKey, namespace);
		}
		else
		{
			throw new JRRuntimeException("Unknown widget component type " + widget.getClass().getName());
		}
	}

	/**
	 * Evaluation attributes shared by every widget. evaluationTime is left out when it is NOW, and
	 * evaluationGroup is passed as it stands.
	 */
	protected void writeBaseWidgetAttributes(JRXmlWriteHelper writer, WidgetComponent widget)
	{
		writer.addAttribute("evaluationTime", widget.getEvaluationTimeValue(), EvaluationTimeEnum.NOW);
		writer.addAttribute("evaluationGroup", widget.getEvaluationGroup());
	}

	/**
	 * Shared widget children: widgetProperty elements, then the hyperlink. Each widget writer
	 * calls this only after adding its attributes, while the widget element is still the one being
	 * built, before any child element starts.
	 */
	protected void writeBaseWidgetContent(JRXmlWriter reportWriter, WidgetComponent widget) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		writeProperties(writer, widget.getWidgetProperties(), "widgetProperty");
		reportWriter.writeHyperlink("hyperlink", widget.getHyperlink());
	}

	/**
	 * Writes the widget under the element name from the component key, so thermometer and cylinder
	 * keep their own names although they share a class. The child order is properties, hyperlink,
	 * optional dataset, then the value expression.
	 */
	protected void writeSingleValueWidget(JRXmlWriter reportWriter, SingleValueWidget widget, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, widget);
		
		writeBaseWidgetContent(reportWriter, widget);

		// The values dataset is optional: a widget with none simply has no dataset element in the
		// output.
		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}
		
		writer.writeExpression("valueExpression", widget.getValueExpression(), false);
		
		writer.closeElement();
	}

	/**
	 * Same layout as writeSingleValueWidget, with the color ranges written after the value
	 * expression; a null range list adds nothing.
	 */
	protected void writeSingleValueRangesWidget(JRXmlWriter reportWriter, SingleValueRangesWidget widget, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, widget);
		
		writeBaseWidgetContent(reportWriter, widget);

		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}

		writer.writeExpression("valueExpression", widget.getValueExpression(), false);
		
		writeColorRanges(widget.getColorRanges(), writer);
		
		writer.closeElement();
	}

	/**
	 * Same layout as the ranges writer, with targetExpression written right after valueExpression
	 * and before the color ranges.
	 */
	protected void writeSingleValueTargetWidget(JRXmlWriter reportWriter, SingleValueTargetWidget widget, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, widget);
		
		writeBaseWidgetContent(reportWriter, widget);

		if (widget.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(widget.getValuesDataset(), false);
		}
		
		writer.writeExpression("valueExpression", widget.getValueExpression(), false);
		// The target expression is what separates bullet widgets from the range widgets, and it is
		// parsed back by the rule added in addSingleValueTargetWidgetRules.
		writer.writeExpression("targetExpression", widget.getTargetExpression(), false);
		
		writeColorRanges(widget.getColorRanges(), writer);
		
		writer.closeElement();
	}

	/**
	 * Angular gauge rules: the base widget rules, color ranges, a core-namespace values dataset,
	 * any number of dial children added through addDial, and trend points.
	 */
	protected void addAngularGaugeRules(Digester digester)
	{
		String gaugePattern = "*/componentElement/angularGauge";
		addBaseWidgetRules(digester, gaugePattern, StandardAngularGauge.class);
		addColorRangeRules(digester, gaugePattern);
		addWidgetDatasetRules(digester, gaugePattern, "setValuesDataset");
		
		String dialPattern = gaugePattern + "/dial";
		// Each dial is its own object on the stack, so its dialProperty, valueExpression and
		// hyperlink children attach to the dial and not to the gauge, even though the gauge has a
		// hyperlink child with the same local name.
		digester.addObjectCreate(dialPattern, StandardAngularDial.class);
		digester.addSetNext(dialPattern, "addDial");
		addFusionPropertyRules(digester, dialPattern + "/dialProperty", "addDialProperty");
		addExpressionRules(digester, dialPattern + "/valueExpression", NumberExpressionFactory.class, "setValueExpression");
		addHyperlinkRules(digester, dialPattern + "/hyperlink");
		
		addTrendPointRules(digester, gaugePattern);
	}

	/**
	 * Mirrors the angular gauge rules, with pointer children in place of dials.
	 */
	protected void addLinearGaugeRules(Digester digester)
	{
		String gaugePattern = "*/componentElement/linearGauge";
		addBaseWidgetRules(digester, gaugePattern, StandardLinearGauge.class);
		addColorRangeRules(digester, gaugePattern);
		addWidgetDatasetRules(digester, gaugePattern, "setValuesDataset");
		
		// Pointers are added through addPointer, and a pointer's property children use the generic
		// name property with addProperty on the pointer.
		String pointerPattern = gaugePattern + "/pointer";
		digester.addObjectCreate(pointerPattern, StandardLinearPointer.class);
		digester.addSetNext(pointerPattern, "addPointer");
		addFusionPropertyRules(digester, pointerPattern + "/property", "addProperty");
		addExpressionRules(digester, pointerPattern + "/valueExpression", NumberExpressionFactory.class, "setValueExpression");
		addHyperlinkRules(digester, pointerPattern + "/hyperlink");
		
		addTrendPointRules(digester, gaugePattern);
	}

	/**
	 * trendPoint elements for gauges. As with colorRange, color is the only attribute read,
	 * through ColorPropertyRule. Start and end values are numbers, and extra properties are
	 * attached with addProperty on the trend point.
	 */
	protected void addTrendPointRules(Digester digester, String widgetPattern)
	{
		String trendPointPattern = widgetPattern + "/trendPoint";
		digester.addObjectCreate(trendPointPattern, StandardTrendPoint.class);
		digester.addRule(trendPointPattern, new ColorPropertyRule("color"));
		digester.addSetNext(trendPointPattern, "addTrendPoint");
		addFusionPropertyRules(digester, trendPointPattern + "/property", "addProperty");
		addExpressionRules(digester, trendPointPattern + "/startValueExpression", NumberExpressionFactory.class, "setStartValueExpression");
		addExpressionRules(digester, trendPointPattern + "/endValueExpression", NumberExpressionFactory.class, "setEndValueExpression");
		addExpressionRules(digester, trendPointPattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
	}

	/**
	 * The child order is color ranges, values dataset, dials, then trend points, which differs
	 * from the single-value widgets, where the dataset comes before the ranges. getDials and
	 * getTrendPoints must not return null, because both are iterated without a check.
	 */
	protected void writeAngularGauge(JRXmlWriter reportWriter, AngularGauge gauge, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, gauge);
		
		writeBaseWidgetContent(reportWriter, gauge);

		writeColorRanges(gauge.getColorRanges(), writer);

		if (gauge.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(gauge.getValuesDataset(), false);
		}
		
		// Each dial is written in list order with its own properties, value expression and
		// hyperlink, matching the dial paths in addAngularGaugeRules.
		for (Iterator it = gauge.getDials().iterator(); it.hasNext();)
		{
			AngularDial dial = (AngularDial) it.next();
			writer.startElement("dial");
			writeProperties(writer, dial.getDialProperties(), "dialProperty");
			writer.writeExpression("valueExpression", dial.getValueExpression(), false);
			reportWriter.writeHyperlink("hyperlink", dial.getHyperlink());
			writer.closeElement();
		}
		
		writeTrendPoints(gauge.getTrendPoints(), writer);
		
		writer.closeElement();
	}

	/**
	 * Same layout as writeAngularGauge, with pointer elements whose properties are written under
	 * the generic name property.
	 */
	protected void writeLinearGauge(JRXmlWriter reportWriter, LinearGauge gauge, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, gauge);
		
		writeBaseWidgetContent(reportWriter, gauge);

		writeColorRanges(gauge.getColorRanges(), writer);

		if (gauge.getValuesDataset() != null)
		{
			reportWriter.writeElementDataset(gauge.getValuesDataset(), false);
		}

		for (Iterator it = gauge.getPointers().iterator(); it.hasNext();)
		{
			LinearPointer pointer = (LinearPointer) it.next();
			writer.startElement("pointer");
			writeProperties(writer, pointer.getProperties(), "property");
			writer.writeExpression("valueExpression", pointer.getValueExpression(), false);
			reportWriter.writeHyperlink("hyperlink", pointer.getHyperlink());
			writer.closeElement();
		}

		writeTrendPoints(gauge.getTrendPoints(), writer);
		
		writer.closeElement();
	}

	/**
	 * One trendPoint element per entry: color as an attribute, then properties and the three
	 * expressions. The list must not be null.
	 */
	protected void writeTrendPoints(List trendPoints, JRXmlWriteHelper writer) throws IOException
	{
		for (Iterator it = trendPoints.iterator(); it.hasNext();)
		{
			TrendPoint trendPoint = (TrendPoint) it.next();
			writer.startElement("trendPoint");
			writer.addAttribute("color", trendPoint.getColor());
			writeProperties(writer, trendPoint.getProperties(), "property");
			writer.writeExpression("startValueExpression", trendPoint.getStartValueExpression(), false);
			writer.writeExpression("endValueExpression", trendPoint.getEndValueExpression(), false);
			writer.writeExpression("labelExpression", trendPoint.getLabelExpression(), false);
			writer.closeElement();
		}
	}
	
	/**
	 * Funnel and pyramid share StandardValueSetWidget. Their data is a valuesDataset child created
	 * as a DesignValueSetDataset, and each valueSet inside it is added to that dataset through
	 * addValueSet with its own value, label, hyperlink and properties.
	 */
	protected void addValueSetWidgetRules(Digester digester, String pattern)
	{
		addBaseWidgetRules(digester, pattern, StandardValueSetWidget.class);

		String datasetPattern = pattern + "/valuesDataset";
		digester.addObjectCreate(datasetPattern, DesignValueSetDataset.class);
		digester.addSetNext(datasetPattern, "setDataset");
		
		String valueSetPattern = datasetPattern + "/valueSet";
		digester.addObjectCreate(valueSetPattern, StandardValueSet.class);
		digester.addSetNext(valueSetPattern, "addValueSet");
		addExpressionRules(digester, valueSetPattern + "/valueExpression", NumberExpressionFactory.class, "setValueExpression");
		addExpressionRules(digester, valueSetPattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
		addHyperlinkRules(digester, valueSetPattern + "/hyperlink");
		addFusionPropertyRules(digester, valueSetPattern + "/property", "addProperty");
	}

	/**
	 * The valuesDataset element is always written, so the widget must have a dataset. Its value
	 * sets follow the dataset content in list order.
	 */
	protected void writeValueSetWidget(JRXmlWriter reportWriter, ValueSetWidget widget, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, widget);
		
		writeBaseWidgetContent(reportWriter, widget);

		ValueSetDataset dataset = widget.getDataset();	
		// Unlike the single-value widgets, this dataset is wrapped in a valuesDataset element of
		// the component namespace, matching the path in addValueSetWidgetRules.
		writer.startElement("valuesDataset");
		reportWriter.writeElementDataset(dataset, false);

		for (Iterator it = dataset.getValueSets().iterator(); it.hasNext();)
		{
			ValueSet valueSet = (ValueSet) it.next();
			writer.startElement("valueSet");
			writer.writeExpression("valueExpression", valueSet.getValueExpression(), false);
			writer.writeExpression("labelExpression", valueSet.getLabelExpression(), false);
			reportWriter.writeHyperlink("hyperlink", valueSet.getHyperlink());
			writeProperties(writer, valueSet.getProperties(), "property");
			writer.closeElement();
		}

		writer.closeElement();
		
		writer.closeElement();
	}

	/**
	 * sparkLine and sparkColumn share StandardSparkChart and accept numeric trend lines.
	 */
	protected void addSparkChartRules(Digester digester, String pattern)
	{
		addBaseWidgetRules(digester, pattern, StandardSparkChart.class);
		addTrendLineRules(digester, pattern + "/trendLine", NumberExpressionFactory.class);

		String datasetPattern = pattern + "/valuesDataset";
		digester.addObjectCreate(datasetPattern, DesignSparkDataset.class);
		digester.addSetNext(datasetPattern, "setDataset");
		
		// Each valueExpression inside valuesDataset is appended through addValueExpression, so a
		// dataset can hold several expressions, kept in document order; for example, three
		// valueExpression elements give a list of three.
		addExpressionRules(digester, datasetPattern + "/valueExpression", NumberExpressionFactory.class, "addValueExpression");
	}
	
	/**
	 * Trend lines come before valuesDataset, and the dataset is always written, so the widget must
	 * have one.
	 */
	protected void writeSparkChart(JRXmlWriter reportWriter, SparkChart widget, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, widget);
		
		writeBaseWidgetContent(reportWriter, widget);

		for (Iterator it = widget.getTrendLines().iterator(); it.hasNext();)
		{
			TrendLine trendLine = (TrendLine) it.next();
			writeTrendLine(writer, trendLine);
		}

		SparkDataset dataset = widget.getDataset();	
		writer.startElement("valuesDataset");
		reportWriter.writeElementDataset(dataset, false);

		// Each stored value expression is written back as its own valueExpression element, in the
		// order the parser built the list.
		for (Iterator it = dataset.getValueExpressions().iterator(); it.hasNext();)
		{
			JRExpression expression = (JRExpression) it.next();
			writer.writeExpression("valueExpression", expression, false);
		}

		writer.closeElement();
		
		writer.closeElement();
	}

	/**
	 * Win/loss charts hold their items inside valuesDataset. Each item element adds one
	 * StandardSparkWinLossItem to the dataset through addWinLossItem.
	 */
	protected void addSparkWinLossChartRules(Digester digester)
	{
		String pattern = "*/componentElement/sparkWinLoss";
		addBaseWidgetRules(digester, pattern, StandardSparkWinLossChart.class);

		String datasetPattern = pattern + "/valuesDataset";
		digester.addObjectCreate(datasetPattern, DesignSparkWinLossDataset.class);
		digester.addSetNext(datasetPattern, "setDataset");
		
		String datasetItemPattern = datasetPattern + "/item";
		digester.addObjectCreate(datasetItemPattern, StandardSparkWinLossItem.class);
		digester.addSetNext(datasetItemPattern, "addWinLossItem");
		
		// resultExpression is read as an Object expression, while scorelessExpression is read as a
		// Boolean expression.
		addExpressionRules(digester, datasetItemPattern + "/resultExpression", ObjectExpressionFactory.class, "setResultExpression");
		addExpressionRules(digester, datasetItemPattern + "/scorelessExpression", BooleanExpressionFactory.class, "setScorelessExpression");
	}
	
	/**
	 * Same shape as writeSparkChart without trend lines. The dataset must be present, because
	 * valuesDataset is always written, and each item's two expressions are written in list order.
	 */
	protected void writeSparkWinLossChart(JRXmlWriter reportWriter, SparkWinLossChart widget, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, widget);
		
		writeBaseWidgetContent(reportWriter, widget);

		SparkWinLossDataset dataset = widget.getDataset();	
		writer.startElement("valuesDataset");
		reportWriter.writeElementDataset(dataset, false);

		for (Iterator it = dataset.getWinLossItems().iterator(); it.hasNext();)
		{
			SparkWinLossItem item = (SparkWinLossItem) it.next();
			writer.startElement("item");
			writer.writeExpression("resultExpression", item.getResultExpression(), false);
			writer.writeExpression("scorelessExpression", item.getScorelessExpression(), false);
			writer.closeElement();
		}

		writer.closeElement();
		
		writer.closeElement();
	}

	/**
	 * Gantt chart rules. Processes, tasks and connectors each sit in a wrapper element that can
	 * carry its own properties and a core-namespace dataset. Milestones have a wrapper with a
	 * dataset only. The wrappers create no object, so their datasets, properties and items all go
	 * to the chart itself, for example through setProcessesDataset and addProcess.
	 */
	protected void addGanttChartRules(Digester digester)
	{
		String pattern = "*/componentElement/ganttChart";
		addBaseWidgetRules(digester, pattern, StandardGanttChart.class);
		addGanttCategoryRules(digester, pattern + "/categorySet");
		
		// processesProperty goes to the chart's addProcessesProperty because the chart is still on
		// top of the stack inside the processes wrapper.
		String processesPattern = pattern + "/processes";
		addFusionPropertyRules(digester, processesPattern + "/processesProperty", "addProcessesProperty");
		addWidgetDatasetRules(digester, processesPattern, "setProcessesDataset");
		String processPattern = processesPattern + "/process";
		// addGanttProcessRules leaves linking to the caller. The same process rules therefore
		// serve here, with addProcess on the chart, and inside a task, with setProcess.
		addGanttProcessRules(digester, processPattern);
		digester.addSetNext(processPattern, "addProcess");
		
		String tasksPattern = pattern + "/tasks";
		addFusionPropertyRules(digester, tasksPattern + "/tasksProperty", "addTasksProperty");
		addWidgetDatasetRules(digester, tasksPattern, "setTasksDataset");
		addGanttTaskRules(digester, tasksPattern + "/task");
		
		addGanttDatatableRules(digester, pattern);
		
		String connectorsPattern = pattern + "/connectors";
		addFusionPropertyRules(digester, connectorsPattern + "/connectorsProperty", "addConnectorsProperty");
		addWidgetDatasetRules(digester, connectorsPattern, "setConnectorsDataset");
		addGanttConnectorRules(digester, connectorsPattern + "/connector");
		
		String milestonesPattern = pattern + "/milestones";
		addWidgetDatasetRules(digester, milestonesPattern, "setMilestonesDataset");
		String milestonePattern = milestonesPattern + "/milestone";
		addGanttMilestoneRules(digester, milestonePattern);
		digester.addSetNext(milestonePattern, "addMilestone");
		
		// Gantt trend lines lie on a time axis, so their start and end expressions use
		// DateExpressionFactory instead of the number factory used by charts and spark charts.
		addTrendLineRules(digester, pattern + "/trendLine", DateExpressionFactory.class);
		
		addGanttLegendItemRules(digester, pattern + "/legendItem");
	}
	
	/**
	 * A categorySet is created and added to the chart with addCategorySet. categoriesProperty and
	 * each category's categoryProperty both call a method named addProperty, the first on the set
	 * and the second on the category, since the category is on top of the stack while its children
	 * are parsed.
	 */
	protected void addGanttCategoryRules(Digester digester, String categorySetPattern)
	{
		digester.addObjectCreate(categorySetPattern, StandardCategorySet.class);
		digester.addSetNext(categorySetPattern, "addCategorySet");
		addFusionPropertyRules(digester, categorySetPattern + "/categoriesProperty", "addProperty");
		
		String categoryPattern = categorySetPattern + "/category";
		digester.addObjectCreate(categoryPattern, StandardCategory.class);
		digester.addSetNext(categoryPattern, "addCategory");
		addFusionPropertyRules(digester, categoryPattern + "/categoryProperty", "addProperty");
		addExpressionRules(digester, categoryPattern + "/startExpression", DateExpressionFactory.class, "setStartExpression");
		addExpressionRules(digester, categoryPattern + "/endExpression", DateExpressionFactory.class, "setEndExpression");
		addExpressionRules(digester, categoryPattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
		addHyperlinkRules(digester, categoryPattern + "/hyperlink");
		
		// The bulk expression is an Object expression set on the category set.
		// writeGanttCategorySet writes either it or the individual categories, never both.
		addExpressionRules(digester, categorySetPattern + "/bulkCategoriesExpression", ObjectExpressionFactory.class, "setBulkCategoriesExpression");
	}
	
	
	/**
	 * Creates a process and reads its properties, id, label and hyperlink, but does not link it to
	 * a parent; each caller adds its own setNext rule.
	 */
	protected void addGanttProcessRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardProcess.class);
		addFusionPropertyRules(digester, pattern + "/processProperty", "addProperty");
		addExpressionRules(digester, pattern + "/idExpression", StringExpressionFactory.class, "setIdExpression");
		addExpressionRules(digester, pattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
		addHyperlinkRules(digester, pattern + "/hyperlink");
	}
	
	/**
	 * Tasks are added straight to the chart through addTask, since the tasks wrapper creates no
	 * object. A task can name its process through processIdExpression or contain a whole process
	 * element.
	 */
	protected void addGanttTaskRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardTask.class);
		digester.addSetNext(pattern, "addTask");
		
		addFusionPropertyRules(digester, pattern + "/taskProperty", "addProperty");
		addExpressionRules(digester, pattern + "/idExpression", StringExpressionFactory.class, "setIdExpression");
		addExpressionRules(digester, pattern + "/processIdExpression", StringExpressionFactory.class, "setProcessIdExpression");
		String taskProcessPattern = pattern + "/process";
		addGanttProcessRules(digester, taskProcessPattern);
		// A process nested in a task is passed to the task's setProcess, not to the chart.
		digester.addSetNext(taskProcessPattern, "setProcess");
		addExpressionRules(digester, pattern + "/startExpression", DateExpressionFactory.class, "setStartExpression");
		addExpressionRules(digester, pattern + "/endExpression", DateExpressionFactory.class, "setEndExpression");
		addExpressionRules(digester, pattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
		addExpressionRules(digester, pattern + "/percentCompleteExpression", NumberExpressionFactory.class, "setPercentCompleteExpression");
		addExpressionRules(digester, pattern + "/isGroupExpression", BooleanExpressionFactory.class, "setIsGroupExpression");
		addHyperlinkRules(digester, pattern + "/hyperlink");
		
		String milestonePattern = pattern + "/milestone";
		addGanttMilestoneRules(digester, milestonePattern);
		// A milestone nested in a task goes to setMilestone, while one under the milestones
		// wrapper goes to the chart's addMilestone.
		digester.addSetNext(milestonePattern, "setMilestone");
	}
	
	/**
	 * One datatable per chart, set with setDatatable. Columns are added to the datatable, and
	 * items to the column they sit in.
	 */
	protected void addGanttDatatableRules(Digester digester, String pattern)
	{
		String datatablePattern = pattern + "/datatable";
		digester.addObjectCreate(datatablePattern, StandardDatatable.class);
		digester.addSetNext(datatablePattern, "setDatatable");
		addFusionPropertyRules(digester, datatablePattern + "/datatableProperty", "addProperty");
		
		String columnPattern = datatablePattern + "/datacolumn";
		digester.addObjectCreate(columnPattern, StandardDatatableColumn.class);
		digester.addSetNext(columnPattern, "addColumn");
		addFusionPropertyRules(digester, columnPattern + "/columnProperty", "addColumnProperty");
		addExpressionRules(digester, columnPattern + "/headerTextExpression", StringExpressionFactory.class, "setHeaderTextExpression");
		// The column header hyperlink uses the element name headerHyperlink and the setter
		// setHeaderHyperlink through the named overload of addHyperlinkRules.
		addHyperlinkRules(digester, columnPattern + "/headerHyperlink", "setHeaderHyperlink");
		
		String itemPattern = columnPattern + "/item";
		digester.addObjectCreate(itemPattern, StandardDatatableColumnItem.class);
		digester.addSetNext(itemPattern, "addItem");
		addFusionPropertyRules(digester, itemPattern + "/itemProperty", "addProperty");
		addExpressionRules(digester, itemPattern + "/textExpression", StringExpressionFactory.class, "setTextExpression");
		addHyperlinkRules(digester, itemPattern + "/hyperlink", "setHyperlink");
	}
	
	/**
	 * Connectors are added to the chart through addConnector. They refer to tasks by String id
	 * expressions and carry two Boolean expressions.
	 */
	protected void addGanttConnectorRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardConnector.class);
		digester.addSetNext(pattern, "addConnector");
		
		addFusionPropertyRules(digester, pattern + "/connectorProperty", "addProperty");
		addExpressionRules(digester, pattern + "/fromTaskIdExpression", StringExpressionFactory.class, "setFromTaskIdExpression");
		addExpressionRules(digester, pattern + "/toTaskIdExpression", StringExpressionFactory.class, "setToTaskIdExpression");
		addExpressionRules(digester, pattern + "/fromTaskConnectStartExpression", BooleanExpressionFactory.class, "setFromTaskConnectStartExpression");
		addExpressionRules(digester, pattern + "/toTaskConnectEndExpression", BooleanExpressionFactory.class, "setToTaskConnectEndExpression");
	}
	
	/**
	 * Like addGanttProcessRules, this creates the milestone without linking it, so callers choose
	 * addMilestone or setMilestone.
	 */
	protected void addGanttMilestoneRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardMilestone.class);
		
		addFusionPropertyRules(digester, pattern + "/milestoneProperty", "addProperty");
		addExpressionRules(digester, pattern + "/taskIdExpression", StringExpressionFactory.class, "setTaskIdExpression");
		addExpressionRules(digester, pattern + "/dateExpression", DateExpressionFactory.class, "setDateExpression");
		addHyperlinkRules(digester, pattern + "/hyperlink");
	}
	
	/**
	 * Legend items read only the color attribute and a label expression, and they are added to the
	 * chart through addLegendItem.
	 */
	protected void addGanttLegendItemRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardLegendItem.class);
		digester.addRule(pattern, new ColorPropertyRule("color"));
		digester.addSetNext(pattern, "addLegendItem");
		
		addExpressionRules(digester, pattern + "/labelExpression", StringExpressionFactory.class, "setLabelExpression");
	}
	
	/**
	 * Writes the chart's attributes, then category sets, processes, tasks, datatable, connectors,
	 * milestones, trend lines and legend items, in that order. The attributes useDate and useTime
	 * go in before writeBaseWidgetContent starts any child element.
	 */
	protected void writeGanttChart(JRXmlWriter reportWriter, GanttChart chart, 
			ComponentKey componentKey, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement(componentKey.getName(), namespace);
		
		writeBaseWidgetAttributes(writer, chart);
		
		// attributes are written only when they differ from the given defaults
		writer.addAttribute("useDate", chart.useDate(), true);
		// For a chart that uses dates but not times, neither attribute appears; turning on time
		// adds useTime to the output.
		writer.addAttribute("useTime", chart.useTime(), false);
		
		writeBaseWidgetContent(reportWriter, chart);

		for (Iterator it = chart.getCategorySets().iterator(); it.hasNext();)
		{
			CategorySet categorySet = (CategorySet) it.next();
			writeGanttCategorySet(reportWriter, categorySet);
		}
		
		// The processes wrapper is always opened. Its properties, optional dataset and processes
		// are written inside it, and the list getters must not return null.
		writer.startElement("processes");
		writeProperties(writer, chart.getProcessesProperties(), "processesProperty");
		if (chart.getProcessesDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getProcessesDataset(), false);
		}
		for (Iterator it = chart.getProcesses().iterator(); it.hasNext();)
		{
			GanttProcess process = (GanttProcess) it.next();
			writeGanttProcess(reportWriter, process);
		}
		// Closing with true lets the helper skip the processes element when nothing was written
		// inside it.
		writer.closeElement(true);
		
		writer.startElement("tasks");
		writeProperties(writer, chart.getTasksProperties(), "tasksProperty");
		if (chart.getTasksDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getTasksDataset(), false);
		}
		for (Iterator it = chart.getTasks().iterator(); it.hasNext();)
		{
			Task task = (Task) it.next();
			writeGanttTask(reportWriter, task);
		}
		// Closed without the flag used for processes, so a tasks element is written even for a
		// chart with no tasks.
		writer.closeElement();
		
		// A null datatable writes nothing; the check is inside writeGanttDatatable.
		writeGanttDatatable(reportWriter, chart.getDatatable());
		
		writer.startElement("connectors");
		writeProperties(writer, chart.getConnectorsProperties(), "connectorsProperty");
		if (chart.getConnectorsDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getConnectorsDataset(), false);
		}
		for (Iterator it = chart.getConnectors().iterator(); it.hasNext();)
		{
			Connector connector = (Connector) it.next();
			writeGanttConnector(reportWriter, connector);
		}
		writer.closeElement(true);
		
		// The milestones wrapper has a dataset and milestones but no properties, and it is closed
		// with the same skip flag as processes.
		writer.startElement("milestones");
		if (chart.getMilestonesDataset() != null)
		{
			reportWriter.writeElementDataset(chart.getMilestonesDataset(), false);
		}
		for (Iterator it = chart.getMilestones().iterator(); it.hasNext();)
		{
			Milestone milestone = (Milestone) it.next();
			writeGanttMilestone(reportWriter, milestone);
		}
		writer.closeElement(true);
		
		// Trend lines go through the shared writeTrendLine. For a Gantt chart they hold the Date
		// expressions parsed by the rules in addGanttChartRules.
		for (Iterator it = chart.getTrendLines().iterator(); it.hasNext();)
		{
			TrendLine trendLine = (TrendLine) it.next();
			writeTrendLine(writer, trendLine);
		}
		
		for (Iterator it = chart.getLegendItems().iterator(); it.hasNext();)
		{
			LegendItem legendItem = (LegendItem) it.next();
			writer.startElement("legendItem");
			writer.addAttribute("color", legendItem.getColor());
			writer.writeExpression("labelExpression", legendItem.getLabelExpression(), false);
			writer.closeElement();
		}
		
		writer.closeElement();
	}
	
	/**
	 * Emits the connector's properties and four expressions under the same names that
	 * addGanttConnectorRules matches.
	 */
	protected void writeGanttConnector(JRXmlWriter reportWriter, Connector connector) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("connector");
		writeProperties(writer, connector.getProperties(), "connectorProperty");
		writer.writeExpression("fromTaskIdExpression", connector.getFromTaskIdExpression(), false);
		writer.writeExpression("toTaskIdExpression", connector.getToTaskIdExpression(), false);
		writer.writeExpression("fromTaskConnectStartExpression", connector.getFromTaskConnectStartExpression(), false);
		writer.writeExpression("toTaskConnectEndExpression", connector.getToTaskConnectEndExpression(), false);
		writer.closeElement();
	}
	
	/**
	 * Writes one categorySet with its properties, then either the bulk expression or the
	 * individual categories.
	 */
	protected void writeGanttCategorySet(JRXmlWriter reportWriter, CategorySet set) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("categorySet");
		writeProperties(writer, set.getProperties(), "categoriesProperty");
		
		// If a bulk expression is set, the individual categories are not written, even if the set
		// also holds some. A set with two categories and a bulk expression therefore comes out
		// with only the bulk expression.
		if (set.getBulkCategoriesExpression() != null)
		{
			writer.writeExpression("bulkCategoriesExpression", set.getBulkCategoriesExpression(), false);
		}
		else
		{
			for (Iterator categoryIt =  set.getCategories().iterator(); categoryIt.hasNext();)
			{
				Category category = (Category) categoryIt.next();
				writer.startElement("category");
				writeProperties(writer, category.getProperties(), "categoryProperty");
				writer.writeExpression("startExpression", category.getStartExpression(), false);
				writer.writeExpression("endExpression", category.getEndExpression(), false);
				writer.writeExpression("labelExpression", category.getLabelExpression(), false);
				reportWriter.writeHyperlink("hyperlink", category.getHyperlink());
				writer.closeElement();
			}
		}
		writer.closeElement();
	}
	
	/**
	 * Shared by the processes wrapper and by tasks that contain a whole process, so both places
	 * emit the same child names.
	 */
	protected void writeGanttProcess(JRXmlWriter reportWriter, GanttProcess process) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
	
		writer.startElement("process");
		writeProperties(writer, process.getProperties(), "processProperty");
		writer.writeExpression("idExpression", process.getIdExpression(), false);
		writer.writeExpression("labelExpression", process.getLabelExpression(), false);
		reportWriter.writeHyperlink("hyperlink", process.getHyperlink());
		writer.closeElement();
	}
	
	/**
	 * Writes one task: its properties and id, its process link, the date, label, completion and
	 * group expressions, the hyperlink, then an optional milestone.
	 */
	protected void writeGanttTask(JRXmlWriter reportWriter, Task task) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("task");
		writeProperties(writer, task.getProperties(), "taskProperty");
		writer.writeExpression("idExpression", task.getIdExpression(), false);
		
		// A process id expression takes priority. When it is set, a nested process is not written
		// even if present; only a task without one writes its full process element, and a task
		// with neither writes no process at all.
		if (task.getProcessIdExpression() != null)
		{
			writer.writeExpression("processIdExpression", task.getProcessIdExpression(), false);
		}
		else if (task.getProcess() != null)
		{
			writeGanttProcess(reportWriter, task.getProcess());
		}
		
		writer.writeExpression("startExpression", task.getStartExpression(), false);
		writer.writeExpression("endExpression", task.getEndExpression(), false);
		writer.writeExpression("labelExpression", task.getLabelExpression(), false);
		writer.writeExpression("percentCompleteExpression", task.getPercentCompleteExpression(), false);
		writer.writeExpression("isGroupExpression", task.getIsGroupExpression(), false);
		
		reportWriter.writeHyperlink("hyperlink", task.getHyperlink());
		
		// The milestone is optional and is written nested in the task, matching the milestone path
		// in addGanttTaskRules.
		if (task.getMilestone() != null)
		{
			writeGanttMilestone(reportWriter, task.getMilestone());
		}
		
		writer.closeElement();
	}
	
	/**
	 * Writes the optional datatable. Columns are written in list order, each with its properties,
	 * header text, header hyperlink and items, and each item has its properties, text and
	 * hyperlink.
	 */
	protected void writeGanttDatatable(JRXmlWriter reportWriter, Datatable datatable) throws IOException
	{
		if (datatable == null)
		{
			return;
		}
		
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("datatable");
		writeProperties(writer, datatable.getProperties(), "datatableProperty");
		for (Iterator colIt =  datatable.getColumns().iterator(); colIt.hasNext();)
		{
			DatatableColumn column = (DatatableColumn) colIt.next();
			writer.startElement("datacolumn");
			writeProperties(writer, column.getColumnProperties(), "columnProperty");
			writer.writeExpression("headerTextExpression", column.getHeaderTextExpression(), false);
			reportWriter.writeHyperlink("headerHyperlink", column.getHeaderHyperlink());
			for (Iterator itemIt =  column.getItems().iterator(); itemIt.hasNext();)
			{
				DatatableColumnItem item = (DatatableColumnItem) itemIt.next();
				writer.startElement("item");
				writeProperties(writer, item.getProperties(), "itemProperty");
				writer.writeExpression("textExpression", item.getTextExpression(), false);
				reportWriter.writeHyperlink("hyperlink", item.getHyperlink());
				writer.closeElement();
			}
			writer.closeElement();
		}
		writer.closeElement();
	}
	
	/**
	 * Shared by the milestones wrapper and by tasks. Each milestone carries its properties, task
	 * id, date and hyperlink.
	 */
	protected void writeGanttMilestone(JRXmlWriter reportWriter, Milestone milestone) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("milestone");
		writeProperties(writer, milestone.getProperties(), "milestoneProperty");
		writer.writeExpression("taskIdExpression", milestone.getTaskIdExpression(), false);
		writer.writeExpression("dateExpression", milestone.getDateExpression(), false);
		reportWriter.writeHyperlink("hyperlink", milestone.getHyperlink());
		writer.closeElement();
	}
	
}
