/*
 * Registers Commons Digester rules that turn component XML for maps, charts and a family of
 * widgets, from thermometers and LEDs to gauges, spark charts and Gantt charts, into design
 * objects. For each element pattern, an object-create or factory-create rule pushes a new object
 * when the element starts. Expression rules build JRExpression children from element body text. A
 * set-next rule hands each finished object to the object beneath it on the digester stack. Shared
 * helpers for expressions, properties, hyperlinks, color ranges, trend lines and datasets are
 * reused by the per-component methods, and the widget helpers call one another so richer widgets
 * inherit simpler widgets' rules. Rules bind to the digester's current rule namespace, so helpers
 * that register rules for JasperReports or generic component elements switch namespaces, and all
 * of them except addItemRules restore the namespace before returning.
 */
package com.brirenex.jasperreports.fusion;

import com.brirenex.jasperreports.fusion.charts.ChartDataset;
import com.brirenex.jasperreports.fusion.charts.ChartDatasetItem;
import com.brirenex.jasperreports.fusion.charts.DesignChartDataset;
import com.brirenex.jasperreports.fusion.charts.StandardChartComponent;
import com.brirenex.jasperreports.fusion.charts.StandardChartDatasetItem;
import com.brirenex.jasperreports.fusion.maps.DesignMapDataset;
import com.brirenex.jasperreports.fusion.maps.MapDataset;
import com.brirenex.jasperreports.fusion.maps.MapDatasetEntity;
import com.brirenex.jasperreports.fusion.maps.StandardMapComponent;
import com.brirenex.jasperreports.fusion.maps.StandardMapDatasetEntity;
import com.brirenex.jasperreports.fusion.widgets.DesignSparkDataset;
import com.brirenex.jasperreports.fusion.widgets.DesignSparkWinLossDataset;
import com.brirenex.jasperreports.fusion.widgets.DesignValueSetDataset;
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
import com.brirenex.jasperreports.fusion.widgets.WidgetDatasetXmlFactory;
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

import net.sf.jasperreports.components.items.Item;
import net.sf.jasperreports.components.items.ItemData;
import net.sf.jasperreports.components.items.ItemDataXmlFactory;
import net.sf.jasperreports.components.items.ItemDatasetFactory;
import net.sf.jasperreports.components.items.ItemProperty;
import net.sf.jasperreports.components.items.ItemPropertyXmlFactory;
import net.sf.jasperreports.components.items.ItemXmlFactory;
import net.sf.jasperreports.engine.JRElementDataset;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.component.XmlDigesterConfigurer;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.xml.ColorPropertyRule;
import net.sf.jasperreports.engine.xml.JRExpressionFactory;
import net.sf.jasperreports.engine.xml.JRHyperlinkFactory;
import net.sf.jasperreports.engine.xml.XmlConstantPropertyRule;

import org.apache.commons.digester.Digester;

/**
 * Holds no state besides the final factory class constants, so configureDigester only adds rules
 * to the digester it is given; subclasses can override any protected add method to change a single
 * rule group.
 */
public class FusionXmlDigesterConfigurer implements XmlDigesterConfigurer {

	/**
	 * Factory classes passed to addExpressionRules; the one chosen decides which nested
	 * JRExpressionFactory builds the expression for an element, e.g. numeric values use the number
	 * factory, Gantt dates the date factory and free-typed values the object factory.
	 */
	private final Class<?> depStringExprFactoryClass = JRExpressionFactory.StringExpressionFactory.class;
	private final Class<?> depNumberExprFactoryClass = JRExpressionFactory.NumberExpressionFactory.class;
	private final Class<?> depObjectExprFactoryClass = JRExpressionFactory.ObjectExpressionFactory.class;
	private final Class<?> depBooleanExprFactoryClass = JRExpressionFactory.BooleanExpressionFactory.class;
	private final Class<?> depDateExprFactoryClass = JRExpressionFactory.DateExpressionFactory.class;

	/**
	 * Every rule that does not switch namespace is registered under the digester's current rule
	 * namespace; the three groups use disjoint root patterns and each leaves the namespace as it
	 * found it, so their order does not change what is matched.
	 */
	public void configureDigester(Digester digester)
	{
		addMapRules(digester);

		addChartRules(digester);

		addWidgetRules(digester);
	}

	protected void addMapRules(Digester digester)
	{
		// The leading wildcard matches a map element at any depth as long as its parent is
		// componentElement; every sub-pattern below is built by appending to this string.
		String mapPattern = "*/componentElement/map";
		// The map component is pushed when the element starts and popped when it ends; this class
		// registers no set-next rule for the component itself.
		digester.addObjectCreate(mapPattern, StandardMapComponent.class);
		setEvaluationPropertiesRules(digester, mapPattern);
		addExpressionRules(digester, mapPattern + "/mapNameExpression", 
				depStringExprFactoryClass, "setMapNameExpression");

		String mapPropertyPattern = mapPattern + "/mapProperty";
		// Each mapProperty element yields its own property object, passed to addMapProperty on the
		// map once per element.
		addFusionPropertyRules(digester, mapPropertyPattern, "addMapProperty");

		addColorRangeRules(digester, mapPattern);

		String datasetPattern = mapPattern + "/mapDataset";
		digester.addObjectCreate(datasetPattern, DesignMapDataset.class);
		// setDataset is looked up with MapDataset as its parameter type, so the map's method must
		// accept that interface rather than the concrete DesignMapDataset.
		digester.addSetNext(datasetPattern, "setDataset", MapDataset.class.getName());

		String datasetEntityPattern = datasetPattern + "/entity";
		digester.addObjectCreate(datasetEntityPattern, StandardMapDatasetEntity.class);
		// The entity sits above the dataset on the stack, so addDatasetEntity is called on the
		// dataset, once for each entity element.
		digester.addSetNext(datasetEntityPattern, "addDatasetEntity", MapDatasetEntity.class.getName());

		String entityPropertyPattern = datasetEntityPattern + "/entityProperty";
		addFusionPropertyRules(digester, entityPropertyPattern, "addEntityProperty");

		addExpressionRules(digester, datasetEntityPattern + "/idExpression", 
				depStringExprFactoryClass, "setIdExpression");
		addExpressionRules(digester, datasetEntityPattern + "/valueExpression", 
				depNumberExprFactoryClass, "setValueExpression");
		addExpressionRules(digester, datasetEntityPattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
		// The color expression is built by the object factory, unlike the string and number
		// factories used for the other entity expressions.
		addExpressionRules(digester, datasetEntityPattern + "/colorExpression", 
				depObjectExprFactoryClass, "setColorExpression");
		
		addHyperlinkRules(digester, datasetEntityPattern + "/hyperlink");

		// rules for shape data supported by components in separate namespace
		{
			// Saves the namespace current at entry; shapeData itself is registered under it, and
			// the block ends by restoring it.
			String fusionNamespace = digester.getRuleNamespaceURI();
			String jrNamespace = "http://jasperreports.sourceforge.net/jasperreports";
			String componentNamespace = "http://jasperreports.sourceforge.net/jasperreports/components";
			digester.setRuleNamespaceURI(fusionNamespace);
			String shapeDataPattern = mapPattern + "/shapeData";
			// ItemDataXmlFactory builds the shape data object, which the set-next rule hands to
			// setShapeData on the map with parameter type ItemData.
			digester.addFactoryCreate(shapeDataPattern, ItemDataXmlFactory.class.getName());
			digester.addSetNext(shapeDataPattern, "setShapeData", ItemData.class.getName());

			// Item elements inside shapeData are matched only when they are in the generic
			// components namespace.
			digester.setRuleNamespaceURI(componentNamespace);
			// addItemRules switches to jrNamespace for the nested valueExpression rules and does
			// not switch back, so the namespace is jrNamespace after this call.
			addItemRules(digester, shapeDataPattern + "/item", jrNamespace);

			digester.setRuleNamespaceURI(jrNamespace);
			// The dataset child of shapeData is matched in the JasperReports namespace and built
			// by ItemDatasetFactory, then passed to setDataset with type JRElementDataset.
			digester.addFactoryCreate(shapeDataPattern + "/dataset", ItemDatasetFactory.class.getName());
			digester.addSetNext(shapeDataPattern + "/dataset", "setDataset", JRElementDataset.class.getName());
			// Restoring here keeps the chart and widget rules, registered after addMapRules, under
			// the original namespace; otherwise they would only match JasperReports-namespace
			// elements.
			digester.setRuleNamespaceURI(fusionNamespace);
		}
	}

	/**
	 * Shared by the map, the bulb, LED and bullet widgets, and both gauges; pattern is the parent
	 * element's pattern and the helper appends colorRange.
	 */
	protected void addColorRangeRules(Digester digester, String pattern) {
		String colorRangePattern = pattern + "/colorRange";
		digester.addObjectCreate(colorRangePattern, StandardColorRange.class);
		// No set-properties rule is registered for colorRange, so the color attribute is handled
		// only by ColorPropertyRule.
		digester.addRule(colorRangePattern, new ColorPropertyRule("color"));
		digester.addSetNext(colorRangePattern, "addColorRange", ColorRange.class.getName());
		addExpressionRules(digester, colorRangePattern + "/minValueExpression", 
				depNumberExprFactoryClass, "setMinValueExpression");
		addExpressionRules(digester, colorRangePattern + "/maxValueExpression", 
				depNumberExprFactoryClass, "setMaxValueExpression");
		addExpressionRules(digester, colorRangePattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
	}

	/**
	 * Convenience overload that attaches the hyperlink through setHyperlink.
	 */
	protected void addHyperlinkRules(Digester digester, String pattern)
	{
		addHyperlinkRules(digester, pattern, "setHyperlink");
	}
	
	protected void addHyperlinkRules(Digester digester, String pattern, String methodName)
	{
		// JRHyperlinkFactory builds the hyperlink; the set-next rule passes it to methodName with
		// parameter type JRHyperlink, which lets datatable columns use setHeaderHyperlink instead.
		digester.addFactoryCreate(pattern, JRHyperlinkFactory.class);
		digester.addSetNext(pattern, methodName, JRHyperlink.class.getName());
	}

	protected void setEvaluationPropertiesRules(Digester digester, String pattern)
	{
		// Naming evaluationTime with no matching property name makes set-properties skip that
		// attribute while still copying every other attribute to a same-named property.
		digester.addSetProperties(pattern, new String[]{"evaluationTime"}, new String[]{});
		// The skipped attribute is instead matched against the EvaluationTimeEnum values, and the
		// result is stored in evaluationTimeValue.
		digester.addRule(pattern, new XmlConstantPropertyRule("evaluationTime", "evaluationTimeValue",
				EvaluationTimeEnum.values()));
	}
	
	/**
	 * Builds one StandardFusionProperty per matching element and passes it to addMethod on the
	 * object below it, e.g. addWidgetProperty on a widget or addProperty on a dial or task.
	 */
	protected void addFusionPropertyRules(Digester digester, String pattern, String addMethod)
	{
		digester.addObjectCreate(pattern, StandardFusionProperty.class);
		// Copies every attribute of the property element to a same-named bean property of the new
		// object.
		digester.addSetProperties(pattern);
		
		// The property's value comes from an optional propertyExpression child, built by the
		// object factory.
		addExpressionRules(digester, pattern + "/propertyExpression", 
				depObjectExprFactoryClass, "setValueExpression");
		
		// Digester runs end methods in reverse registration order, so this is the first end step
		// for the pattern; the propertyExpression children have already ended, so the parent
		// receives a property with its expression already set.
		digester.addSetNext(pattern, addMethod, FusionProperty.class.getName());
	}
	
	/**
	 * The factory pushes the expression when the element starts, setText receives the element's
	 * body, and setterMethod on the object below is called with parameter type JRExpression, once
	 * per matching element.
	 */
	protected void addExpressionRules(Digester digester, String expressionPattern, Class factoryClass, String setterMethod)
	{
		digester.addFactoryCreate(expressionPattern, factoryClass);		
		// Zero parameters means the element's body text itself is the argument to setText.
		digester.addCallMethod(expressionPattern, "setText", 0);
		digester.addSetNext(expressionPattern, setterMethod, JRExpression.class.getName());
	}

	protected void addChartRules(Digester digester)
	{
		// Same wildcard scheme as the map: a chart element directly under componentElement at any
		// depth.
		String chartPattern = "*/componentElement/chart";
		digester.addObjectCreate(chartPattern, StandardChartComponent.class);
		
		setEvaluationPropertiesRules(digester, chartPattern);

		addHyperlinkRules(digester, chartPattern + "/hyperlink");
		
		String chartPropertyPattern = chartPattern + "/chartProperty";
		addFusionPropertyRules(digester, chartPropertyPattern, "addChartProperty");
		
		// Chart trend lines take numeric start and end values; the Gantt chart passes the date
		// factory to the same helper.
		addTrendLineRules(digester, chartPattern + "/trendLine", depNumberExprFactoryClass);
		
		String datasetPattern = chartPattern + "/chartDataset";
		digester.addObjectCreate(datasetPattern, DesignChartDataset.class);
		// setDataset is resolved with the ChartDataset interface type.
		digester.addSetNext(datasetPattern, "setDataset", ChartDataset.class.getName());

		String datasetItemPattern = datasetPattern + "/item";
		digester.addObjectCreate(datasetItemPattern, StandardChartDatasetItem.class);
		// Each item element becomes a dataset item passed to addDatasetItem on the
		// DesignChartDataset below it.
		digester.addSetNext(datasetItemPattern, "addDatasetItem", ChartDatasetItem.class.getName());
		
		addExpressionRules(digester, datasetItemPattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
		addExpressionRules(digester, datasetItemPattern + "/seriesExpression", 
				depStringExprFactoryClass, "setSeriesExpression");
		addExpressionRules(digester, datasetItemPattern + "/valueExpression", 
				depNumberExprFactoryClass, "setValueExpression");
		addExpressionRules(digester, datasetItemPattern + "/displayValueExpression", 
				depStringExprFactoryClass, "setDisplayValueExpression");
	
		// This item-level hyperlink has a longer pattern than the chart-level hyperlink, so the
		// two never match the same element.
		addHyperlinkRules(digester, datasetItemPattern + "/hyperlink");
	}
	
	/**
	 * valueExpressionFactory picks the factory for the start and end values only; the label always
	 * uses the string factory.
	 */
	@SuppressWarnings("rawtypes")
	protected void addTrendLineRules(Digester digester, String trendLinePattern,
			Class valueExpressionFactory)
	{
		digester.addObjectCreate(trendLinePattern, StandardTrendLine.class);
		
		// color is left out of the generic attribute copy because ColorPropertyRule, added next on
		// the same pattern, handles it; all other attributes still go to same-named properties.
		digester.addSetProperties(trendLinePattern, new String[]{"color"}, new String[]{});
		digester.addRule(trendLinePattern, new ColorPropertyRule("color"));

		// Each trendLine element is passed to addTrendLine on the owning chart, typed as
		// TrendLine.
		digester.addSetNext(trendLinePattern, "addTrendLine", TrendLine.class.getName());

		addExpressionRules(digester, trendLinePattern + "/startValueExpression", 
				valueExpressionFactory, "setStartValueExpression");
		addExpressionRules(digester, trendLinePattern + "/endValueExpression", 
				valueExpressionFactory, "setEndValueExpression");
		
		addExpressionRules(digester, trendLinePattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
	}

	/**
	 * Each call registers a full rule set for one element name: thermometer and cylinder share
	 * StandardSingleValueWidget, bulb and both LEDs share the ranges class, and both bullets share
	 * the target class.
	 */
	protected void addWidgetRules(Digester digester)
	{
		addSingleValueWidgetRules(digester, "*/componentElement/thermometer", 
				StandardSingleValueWidget.class);
		addSingleValueWidgetRules(digester, "*/componentElement/cylinder", 
				StandardSingleValueWidget.class);
		
		addSingleValueRangesWidgetRules(digester, "*/componentElement/bulb", 
				StandardSingleValueRangesWidget.class);
		addSingleValueRangesWidgetRules(digester, "*/componentElement/horizontalLED", 
				StandardSingleValueRangesWidget.class);
		addSingleValueRangesWidgetRules(digester, "*/componentElement/verticalLED", 
				StandardSingleValueRangesWidget.class);
		
		addSingleValueTargetWidgetRules(digester, "*/componentElement/horizontalBullet", 
				StandardSingleValueTargetWidget.class);
		addSingleValueTargetWidgetRules(digester, "*/componentElement/verticalBullet", 
				StandardSingleValueTargetWidget.class);
		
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
	 * Base rules for every widget: object creation, evaluation time, widgetProperty children and a
	 * widget-level hyperlink; like the map and chart, the widget itself gets no set-next rule
	 * here.
	 */
	protected void addBaseWidgetRules(Digester digester, String pattern, 
			@SuppressWarnings("rawtypes") Class objectType)
	{
		digester.addObjectCreate(pattern, objectType);
		
		setEvaluationPropertiesRules(digester, pattern);
		
		String widgetPropertyPattern = pattern + "/widgetProperty";
		addFusionPropertyRules(digester, widgetPropertyPattern, "addWidgetProperty");
		
		addHyperlinkRules(digester, pattern + "/hyperlink");
	}

	/**
	 * Adds a values dataset and a numeric valueExpression on top of the base widget rules.
	 */
	protected void addSingleValueWidgetRules(Digester digester, String widgetPattern, 
			@SuppressWarnings("rawtypes") Class widgetClass)
	{
		addBaseWidgetRules(digester, widgetPattern, widgetClass);
		
		addWidgetDatasetRules(digester, widgetPattern, "setValuesDataset");
		
		addExpressionRules(digester, widgetPattern + "/valueExpression", 
				depNumberExprFactoryClass, "setValueExpression");
	}
	
	/**
	 * pattern is the owner element's pattern; the dataset child is appended to it and passed to
	 * setMethodName on the object below it.
	 */
	protected void addWidgetDatasetRules(Digester digester, String pattern, String setMethodName)
	{
		// the dataset element is in the JasperReports namespace; the current namespace is restored afterwards
		String componentNamespace = digester.getRuleNamespaceURI();
		digester.setRuleNamespaceURI("http://jasperreports.sourceforge.net/jasperreports");

		String elementDatasetPattern = pattern + "/dataset";
		// WidgetDatasetXmlFactory builds the dataset object from the dataset element.
		digester.addFactoryCreate(elementDatasetPattern, WidgetDatasetXmlFactory.class);
		// With no parameter type, the set method is looked up using the runtime class of the
		// object the factory produced.
		digester.addSetNext(elementDatasetPattern, setMethodName);
	
		// Restoring the saved namespace keeps the caller's subsequent rules in the component
		// namespace.
		digester.setRuleNamespaceURI(componentNamespace);
	}

	/**
	 * Adds colorRange children on top of the single-value rules.
	 */
	protected void addSingleValueRangesWidgetRules(Digester digester, String widgetPattern, 
			@SuppressWarnings("rawtypes") Class widgetClass)
	{
		addSingleValueWidgetRules(digester, widgetPattern, widgetClass);
		
		addColorRangeRules(digester, widgetPattern);
	}

	/**
	 * Calls run target, then ranges, then single value, then base, so a bullet element gets widget
	 * properties, a hyperlink, a dataset, valueExpression, colorRange and finally targetExpression
	 * rules.
	 */
	protected void addSingleValueTargetWidgetRules(Digester digester, String widgetPattern, 
			@SuppressWarnings("rawtypes") Class widgetClass)
	{
		addSingleValueRangesWidgetRules(digester, widgetPattern, widgetClass);
		
		addExpressionRules(digester, widgetPattern + "/targetExpression", 
				depNumberExprFactoryClass, "setTargetExpression");
	}

	/**
	 * The angular gauge takes its values from dial children instead of a single valueExpression;
	 * each dial has its own value, properties and hyperlink.
	 */
	protected void addAngularGaugeRules(Digester digester)
	{
		String gaugePattern = "*/componentElement/angularGauge";

		addBaseWidgetRules(digester, gaugePattern, StandardAngularGauge.class);
		
		addColorRangeRules(digester, gaugePattern);
		
		addWidgetDatasetRules(digester, gaugePattern, "setValuesDataset");

		String dialPattern = gaugePattern + "/dial";
		digester.addObjectCreate(dialPattern, StandardAngularDial.class);
		// Each dial is handed to addDial on the gauge once its element closes, after its own
		// children have been set.
		digester.addSetNext(dialPattern, "addDial");

		addFusionPropertyRules(digester, dialPattern + "/dialProperty", 
				"addDialProperty");
		addExpressionRules(digester, dialPattern + "/valueExpression", 
				depNumberExprFactoryClass, "setValueExpression");
		
		addHyperlinkRules(digester, dialPattern + "/hyperlink");
		
		// Trend points hang directly off the gauge element, beside the dials.
		addTrendPointRules(digester, gaugePattern);
	}

	/**
	 * Mirrors the angular gauge, with pointer children in place of dials and plain property
	 * children in place of dialProperty.
	 */
	protected void addLinearGaugeRules(Digester digester)
	{
		String gaugePattern = "*/componentElement/linearGauge";

		addBaseWidgetRules(digester, gaugePattern, StandardLinearGauge.class);
		
		addColorRangeRules(digester, gaugePattern);
		
		addWidgetDatasetRules(digester, gaugePattern, "setValuesDataset");

		String pointerPattern = gaugePattern + "/pointer";
		digester.addObjectCreate(pointerPattern, StandardLinearPointer.class);
		digester.addSetNext(pointerPattern, "addPointer");

		addFusionPropertyRules(digester, pointerPattern + "/property", 
				"addProperty");
		addExpressionRules(digester, pointerPattern + "/valueExpression", 
				depNumberExprFactoryClass, "setValueExpression");
		
		addHyperlinkRules(digester, pointerPattern + "/hyperlink");
		
		addTrendPointRules(digester, gaugePattern);
	}

	/**
	 * Unlike trend lines, trend points get no set-properties rule, so color is the only attribute
	 * read from them; they may also carry property children.
	 */
	protected void addTrendPointRules(Digester digester, String widgetPattern)
	{
		String trendPointPattern = widgetPattern + "/trendPoint";
		digester.addObjectCreate(trendPointPattern, StandardTrendPoint.class);
		digester.addRule(trendPointPattern, new ColorPropertyRule("color"));
		digester.addSetNext(trendPointPattern, "addTrendPoint");

		addFusionPropertyRules(digester, trendPointPattern + "/property", 
				"addProperty");
		addExpressionRules(digester, trendPointPattern + "/startValueExpression", 
				depNumberExprFactoryClass, "setStartValueExpression");
		addExpressionRules(digester, trendPointPattern + "/endValueExpression", 
				depNumberExprFactoryClass, "setEndValueExpression");
		
		addExpressionRules(digester, trendPointPattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
	}

	/**
	 * Used for funnel and pyramid; valuesDataset is created directly as DesignValueSetDataset
	 * rather than through the JasperReports dataset factory.
	 */
	protected void addValueSetWidgetRules(Digester digester, String pattern)
	{
		addBaseWidgetRules(digester, pattern, StandardValueSetWidget.class);
		
		String datasetPattern = pattern + "/valuesDataset";
		digester.addObjectCreate(datasetPattern, DesignValueSetDataset.class);
		digester.addSetNext(datasetPattern, "setDataset");
		
		String valueSetPattern = datasetPattern + "/valueSet";
		digester.addObjectCreate(valueSetPattern, StandardValueSet.class);
		// Each valueSet element carries a value, label, hyperlink and properties and is passed to
		// addValueSet on the dataset.
		digester.addSetNext(valueSetPattern, "addValueSet");

		addExpressionRules(digester, valueSetPattern + "/valueExpression", 
				depNumberExprFactoryClass, "setValueExpression");
		addExpressionRules(digester, valueSetPattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
		addHyperlinkRules(digester, valueSetPattern + "/hyperlink");
		addFusionPropertyRules(digester, valueSetPattern + "/property", 
				"addProperty");
	}

	/**
	 * Spark charts combine the base rules, numeric trend lines and a list of value expressions.
	 */
	protected void addSparkChartRules(Digester digester, String pattern)
	{
		addBaseWidgetRules(digester, pattern, StandardSparkChart.class);
		
		addTrendLineRules(digester, pattern + "/trendLine", depNumberExprFactoryClass);
		
		String datasetPattern = pattern + "/valuesDataset";
		digester.addObjectCreate(datasetPattern, DesignSparkDataset.class);
		digester.addSetNext(datasetPattern, "setDataset");

		// addValueExpression is called once per valueExpression element, so a dataset receives as
		// many value expressions as the XML lists.
		addExpressionRules(digester, datasetPattern + "/valueExpression", 
				depNumberExprFactoryClass, "addValueExpression");
	}

	/**
	 * Each win/loss item pairs a result built by the object factory with a boolean scoreless
	 * expression.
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

		addExpressionRules(digester, datasetItemPattern + "/resultExpression", 
				depObjectExprFactoryClass, "setResultExpression");
		addExpressionRules(digester, datasetItemPattern + "/scorelessExpression", 
				depBooleanExprFactoryClass, "setScorelessExpression");
	}

	/**
	 * processes, tasks, connectors and milestones have no object-create rule, so their property,
	 * dataset and child set-next rules, such as addProcessesProperty, setTasksDataset and
	 * addProcess, call methods on the Gantt chart, the next object on the stack.
	 */
	protected void addGanttChartRules(Digester digester)
	{
		String pattern = "*/componentElement/ganttChart";
		addBaseWidgetRules(digester, pattern, StandardGanttChart.class);
		
		addGanttCategoryRules(digester, pattern + "/categorySet");
		
		String processesPattern = pattern + "/processes";
		addFusionPropertyRules(digester, processesPattern + "/processesProperty", 
				"addProcessesProperty");
		addWidgetDatasetRules(digester, processesPattern, "setProcessesDataset");
		
		String processPattern = processesPattern + "/process";
		// addGanttProcessRules registers no set-next rule, so the attaching call is added here;
		// the task rules reuse the same helper with setProcess.
		addGanttProcessRules(digester, processPattern);
		digester.addSetNext(processPattern, "addProcess");

		String tasksPattern = pattern + "/tasks";
		addFusionPropertyRules(digester, tasksPattern + "/tasksProperty", 
				"addTasksProperty");
		addWidgetDatasetRules(digester, tasksPattern, "setTasksDataset");
		addGanttTaskRules(digester, tasksPattern + "/task");
		
		addGanttDatatableRules(digester, pattern);
		
		String connectorsPattern = pattern + "/connectors";
		addFusionPropertyRules(digester, connectorsPattern + "/connectorsProperty", 
				"addConnectorsProperty");
		addWidgetDatasetRules(digester, connectorsPattern, "setConnectorsDataset");
		addGanttConnectorRules(digester, connectorsPattern + "/connector");
		
		String milestonesPattern = pattern + "/milestones";
		addWidgetDatasetRules(digester, milestonesPattern, "setMilestonesDataset");
		
		String milestonePattern = milestonesPattern + "/milestone";
		addGanttMilestoneRules(digester, milestonePattern);
		digester.addSetNext(milestonePattern, "addMilestone");
		
		// Gantt trend lines use date start and end values instead of the numeric ones charts and
		// spark charts use.
		addTrendLineRules(digester, pattern + "/trendLine", depDateExprFactoryClass);
		
		addGanttLegendItemRules(digester, pattern + "/legendItem");
	}

	/**
	 * categorySet has its own object, so categoriesProperty and category children attach to it,
	 * while the set itself goes to addCategorySet on the chart.
	 */
	protected void addGanttCategoryRules(Digester digester, String categorySetPattern)
	{
		digester.addObjectCreate(categorySetPattern, StandardCategorySet.class);
		digester.addSetNext(categorySetPattern, "addCategorySet");
		
		addFusionPropertyRules(digester, categorySetPattern + "/categoriesProperty", 
				"addProperty");

		String categoryPattern = categorySetPattern + "/category";
		digester.addObjectCreate(categoryPattern, StandardCategory.class);
		digester.addSetNext(categoryPattern, "addCategory");
		
		addFusionPropertyRules(digester, categoryPattern + "/categoryProperty", 
				"addProperty");
		addExpressionRules(digester, categoryPattern + "/startExpression", 
				depDateExprFactoryClass, "setStartExpression");
		addExpressionRules(digester, categoryPattern + "/endExpression", 
				depDateExprFactoryClass, "setEndExpression");
		addExpressionRules(digester, categoryPattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
		addHyperlinkRules(digester, categoryPattern + "/hyperlink");
		
		// bulkCategoriesExpression sits directly on the category set, next to the individual
		// category elements.
		addExpressionRules(digester, categorySetPattern + "/bulkCategoriesExpression", 
				depObjectExprFactoryClass, "setBulkCategoriesExpression");
	}

	/**
	 * Creates the process and its children only; callers register the set-next rule, because the
	 * same element attaches with addProcess under processes and with setProcess under a task.
	 */
	protected void addGanttProcessRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardProcess.class);
		
		addFusionPropertyRules(digester, pattern + "/processProperty", 
				"addProperty");
		
		addExpressionRules(digester, pattern + "/idExpression", 
				depStringExprFactoryClass, "setIdExpression");
		addExpressionRules(digester, pattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
		addHyperlinkRules(digester, pattern + "/hyperlink");
	}

	/**
	 * Each task is passed to addTask on the chart once its element closes, along with any nested
	 * process and milestone.
	 */
	protected void addGanttTaskRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardTask.class);
		digester.addSetNext(pattern, "addTask");
		
		addFusionPropertyRules(digester, pattern + "/taskProperty", "addProperty");
		
		addExpressionRules(digester, pattern + "/idExpression", 
				depStringExprFactoryClass, "setIdExpression");
		addExpressionRules(digester, pattern + "/processIdExpression", 
				depStringExprFactoryClass, "setProcessIdExpression");
		
		// A task may embed its own process; its path ends in tasks/task/process, so the
		// processes/process rules never match it.
		String taskProcessPattern = pattern + "/process";
		addGanttProcessRules(digester, taskProcessPattern);
		digester.addSetNext(taskProcessPattern, "setProcess");
		
		addExpressionRules(digester, pattern + "/startExpression", depDateExprFactoryClass, "setStartExpression");
		addExpressionRules(digester, pattern + "/endExpression", 
				depDateExprFactoryClass, "setEndExpression");
		addExpressionRules(digester, pattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
		addExpressionRules(digester, pattern + "/percentCompleteExpression", 
				depNumberExprFactoryClass, "setPercentCompleteExpression");
		addExpressionRules(digester, pattern + "/isGroupExpression", 
				depBooleanExprFactoryClass, "setIsGroupExpression");
		addHyperlinkRules(digester, pattern + "/hyperlink");
		
		// An embedded milestone uses the shared milestone rules but is attached with setMilestone
		// instead of addMilestone.
		String milestonePattern = pattern + "/milestone";
		addGanttMilestoneRules(digester, milestonePattern);
		digester.addSetNext(milestonePattern, "setMilestone");
	}

	/**
	 * Three object levels: the datatable goes to setDatatable on the chart, each datacolumn to
	 * addColumn on the datatable, and each item to addItem on its column.
	 */
	protected void addGanttDatatableRules(Digester digester, String pattern)
	{
		String datatablePattern = pattern + "/datatable";
		digester.addObjectCreate(datatablePattern, StandardDatatable.class);
		digester.addSetNext(datatablePattern, "setDatatable");
		
		addFusionPropertyRules(digester, datatablePattern + "/datatableProperty", 
				"addProperty");
		
		String columnPattern = datatablePattern + "/datacolumn";
		digester.addObjectCreate(columnPattern, StandardDatatableColumn.class);
		digester.addSetNext(columnPattern, "addColumn");
		
		addFusionPropertyRules(digester, columnPattern + "/columnProperty", 
				"addColumnProperty");
		addExpressionRules(digester, columnPattern + "/headerTextExpression", 
				depStringExprFactoryClass, "setHeaderTextExpression");
		// The column header hyperlink uses the overload so it reaches setHeaderHyperlink rather
		// than setHyperlink.
		addHyperlinkRules(digester, columnPattern + "/headerHyperlink", "setHeaderHyperlink");

		String itemPattern = columnPattern + "/item";
		digester.addObjectCreate(itemPattern, StandardDatatableColumnItem.class);
		digester.addSetNext(itemPattern, "addItem");

		addFusionPropertyRules(digester, itemPattern + "/itemProperty", 
				"addProperty");
		addExpressionRules(digester, itemPattern + "/textExpression", 
				depStringExprFactoryClass, "setTextExpression");
		addHyperlinkRules(digester, itemPattern + "/hyperlink", "setHyperlink");
	}

	/**
	 * A connector names its two tasks by id and uses boolean expressions to choose which end of
	 * each task it connects to.
	 */
	protected void addGanttConnectorRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardConnector.class);
		digester.addSetNext(pattern, "addConnector");

		addFusionPropertyRules(digester, pattern + "/connectorProperty", "addProperty");
		
		addExpressionRules(digester, pattern + "/fromTaskIdExpression", 
				depStringExprFactoryClass, "setFromTaskIdExpression");
		addExpressionRules(digester, pattern + "/toTaskIdExpression", 
				depStringExprFactoryClass, "setToTaskIdExpression");
		addExpressionRules(digester, pattern + "/fromTaskConnectStartExpression", 
				depBooleanExprFactoryClass, "setFromTaskConnectStartExpression");
		addExpressionRules(digester, pattern + "/toTaskConnectEndExpression", 
				depBooleanExprFactoryClass, "setToTaskConnectEndExpression");
	}

	/**
	 * Like processes, milestones get no set-next here; both callers add it with their own method
	 * name.
	 */
	protected void addGanttMilestoneRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardMilestone.class);
		
		addFusionPropertyRules(digester, pattern + "/milestoneProperty", "addProperty");
		
		addExpressionRules(digester, pattern + "/taskIdExpression", 
				depStringExprFactoryClass, "setTaskIdExpression");
		addExpressionRules(digester, pattern + "/dateExpression", 
				depDateExprFactoryClass, "setDateExpression");
		addHyperlinkRules(digester, pattern + "/hyperlink");
	}

	/**
	 * Legend items take only a color attribute and a label expression.
	 */
	protected void addGanttLegendItemRules(Digester digester, String pattern)
	{
		digester.addObjectCreate(pattern, StandardLegendItem.class);
		digester.addRule(pattern, new ColorPropertyRule("color"));
		digester.addSetNext(pattern, "addLegendItem");
		
		addExpressionRules(digester, pattern + "/labelExpression", 
				depStringExprFactoryClass, "setLabelExpression");
	}

	/**
	 * Registers the item and itemProperty rules under the current namespace, then switches to
	 * namespace for valueExpression and leaves it switched, so callers must restore the namespace
	 * afterwards, as addMapRules does.
	 */
	protected void addItemRules(
			Digester digester, String itemPattern, String namespace) {
		digester.addFactoryCreate(itemPattern, ItemXmlFactory.class.getName());
		digester.addSetNext(itemPattern, "addItem", Item.class.getName());

		String locationItemPropertyPattern = itemPattern + "/itemProperty";
		digester.addFactoryCreate(locationItemPropertyPattern, ItemPropertyXmlFactory.class.getName());
		digester.addSetNext(locationItemPropertyPattern, "addItemProperty", ItemProperty.class.getName());

		digester.setRuleNamespaceURI(namespace);
		String locationItemPropertyValueExpressionPattern = locationItemPropertyPattern + "/" + "valueExpression";
		// The base JRExpressionFactory is named by class name here rather than one of the typed
		// nested factories.
		digester.addFactoryCreate(locationItemPropertyValueExpressionPattern, JRExpressionFactory.class.getName());
		digester.addCallMethod(locationItemPropertyValueExpressionPattern, "setText", 0);
		digester.addSetNext(locationItemPropertyValueExpressionPattern, "setValueExpression", JRExpression.class.getName());

	}
}
