/*
 * Turns contributor properties into a print hyperlink for each series item, and tells the chart
 * for each series which item property holds that hyperlink. The constructor indexes the properties
 * by name. contributeToSeries adds one chart setting per series that names the item property.
 * contributeToSeriesItem evaluates the five built-in link fields, adds every other property as a
 * link parameter, then stores the hyperlink on the item under that item property name. Both
 * methods get the name from getItemHyperlinkProperty, so they resolve it the same way.
 */
package com.brirenex.jasperreports.highcharts.charts.contributor;

import com.brirenex.jasperreports.highcharts.charts.data.DataProperties;
import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardPrintChartSetting;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBasePrintHyperlink;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;
import net.sf.jasperreports.engine.util.JRStringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SeriesItemHyperlinkContributor implements SeriesContributorService
{
	private static final Log log = LogFactory.getLog(SeriesItemHyperlinkContributor.class);
	
	public static final String PROPERTY_HYPERLINK_TYPE = "hyperlinkType";
	public static final String PROPERTY_HYPERLINK_TARGET = "hyperlinkTarget";
	public static final String PROPERTY_HYPERLINK_REFERENCE = "hyperlinkReference";
	public static final String PROPERTY_HYPERLINK_ANCHOR = "hyperlinkAnchor";
	public static final String PROPERTY_HYPERLINK_PAGE = "hyperlinkPage";
	
	public static final String PROPERTY_HYPERLINK_ITEM_PROPERTY = "itemProperty";
	public static final String DEFAULT_ITEM_PROPERTY = "hyperlink";

	/**
	 * Names used as fields of the hyperlink itself; every other property becomes a hyperlink
	 * parameter in contributeToSeriesItem.
	 */
	private static final Set<String> BUILTIN_PARAMS;
	static
	{
		BUILTIN_PARAMS = new HashSet<>();
		BUILTIN_PARAMS.add(PROPERTY_HYPERLINK_TYPE);
		BUILTIN_PARAMS.add(PROPERTY_HYPERLINK_TARGET);
		BUILTIN_PARAMS.add(PROPERTY_HYPERLINK_REFERENCE);
		BUILTIN_PARAMS.add(PROPERTY_HYPERLINK_ANCHOR);
		BUILTIN_PARAMS.add(PROPERTY_HYPERLINK_PAGE);
	}
	
	/**
	 * Properties keyed by name in definition order. A later property with the same name replaces
	 * the earlier one's value but keeps the earlier one's position.
	 */
	private final Map<String, ChartSeriesProperty> properties;
	
	public SeriesItemHyperlinkContributor(SeriesContributorContext context)
	{
		List<ChartSeriesProperty> contributorProperties = context.getChartContributor().getContributorProperties();
		
		this.properties = new LinkedHashMap<>();
		
		// A null property list leaves the map empty, so every lookup returns null, no hyperlink
		// type is found and items get no hyperlink.
		if (contributorProperties != null)
		{
			for (ChartSeriesProperty property : contributorProperties)
			{
				this.properties.put(property.getName(), property);
			}
		}
	}

	@Override
	public void contributeToSeries(SeriesContributorInputData inputData, SeriesContributorChartData chartData)
	{
		String itemProperty = getItemHyperlinkProperty(inputData);
		DataSeries series = chartData.getCurrentSeries();
		if (log.isDebugEnabled())
		{
			log.debug("adding item hyperlink setting for series " + series.getSeriesId() 
				+ ", item property " + itemProperty);
		}
		
		StandardPrintChartSetting setting = new StandardPrintChartSetting();
		// The setting records the series id and the item property name so the chart side can find
		// each item's hyperlink. Its key includes the series id, which gives one setting per
		// series: for example, series id 3 is stored under itemHyperlink3.
		setting.setName("_jrhc_item_hyperlink");
		setting.setPropertyValue("seriesId", series.getSeriesId());
		setting.setPropertyValue("itemHyperlinkProperty", itemProperty);
		chartData.getElementData().addChartSetting("itemHyperlink" + series.getSeriesId(), setting);
	}

	@Override
	public void contributeToSeriesItem(SeriesContributorInputData inputData, SeriesContributorChartData chartData)
	{
		String hyperlinkType = getStringPropertyValue(inputData, PROPERTY_HYPERLINK_TYPE);
		// A missing, empty or NONE link type means no hyperlink. The item is left unchanged and
		// the remaining properties are not evaluated.
		if (hyperlinkType == null || hyperlinkType.isEmpty() || hyperlinkType.equals(HyperlinkTypeEnum.NONE.getName()))
		{
			if (log.isDebugEnabled())
			{
				log.debug("no hyperlink type: " + hyperlinkType);
			}
			return;
		}
		
		JRBasePrintHyperlink hyperlink = new JRBasePrintHyperlink();
		hyperlink.setLinkType(hyperlinkType);
		
		String target = getStringPropertyValue(inputData, PROPERTY_HYPERLINK_TARGET);
		hyperlink.setLinkTarget(target);
		
		String reference = getStringPropertyValue(inputData, PROPERTY_HYPERLINK_REFERENCE);
		hyperlink.setHyperlinkReference(reference);
		
		String anchor = getStringPropertyValue(inputData, PROPERTY_HYPERLINK_ANCHOR);
		hyperlink.setHyperlinkAnchor(anchor);
		
		// The page goes through getIntegerPropertyValue, which throws for text that is not an
		// integer.
		Integer page = getIntegerPropertyValue(inputData, PROPERTY_HYPERLINK_PAGE);
		hyperlink.setHyperlinkPage(page);
		
		// The map is iterated in definition order, so parameters are added in the order the
		// properties were declared.
		for (ChartSeriesProperty property : properties.values())
		{
			String name = property.getName();
			if (!BUILTIN_PARAMS.contains(name))
			{
				Object value = evaluateProperty(inputData, property);
				// A null value gets Object as its declared class, because there is no runtime
				// class to read.
				Class<? extends Object> valueClass = value == null ? Object.class : value.getClass();
				JRPrintHyperlinkParameter hyperlinkParam = new JRPrintHyperlinkParameter(
						name, valueClass.getName(), value);
				hyperlink.addHyperlinkParameter(hyperlinkParam);
			}
		}
		
		// Resolved the same way as in contributeToSeries, so the chart setting and the stored
		// hyperlink use the same property name.
		String itemProperty = getItemHyperlinkProperty(inputData);
		
		DataProperties itemProperties = chartData.getCurrentSeriesItem().getItemProperties();
		itemProperties.setProperty(itemProperty, hyperlink);
	}

	/**
	 * Gives the item property name. It is the default "hyperlink" when the property is absent,
	 * null or empty; otherwise it is the value converted by JRStringUtil.getJavaIdentifier.
	 */
	protected String getItemHyperlinkProperty(SeriesContributorInputData inputData)
	{
		String itemProperty = getStringPropertyValue(inputData, PROPERTY_HYPERLINK_ITEM_PROPERTY);
		if (itemProperty == null || itemProperty.isEmpty())
		{
			itemProperty = DEFAULT_ITEM_PROPERTY;
		}
		else
		{
			itemProperty = JRStringUtil.getJavaIdentifier(itemProperty);
		}
		return itemProperty;
	}

	/**
	 * Null stays null; any other value is turned into text with toString, so the number 5 becomes
	 * "5".
	 */
	protected String getStringPropertyValue(SeriesContributorInputData inputData, String name)
	{
		Object value = getPropertyValue(inputData, name);
		String stringValue = value == null ? null : value.toString();
		return stringValue;
	}

	/**
	 * Null gives null and any Number is narrowed with intValue, so 2.9 becomes 2. A String is
	 * parsed with Integer.valueOf, so "12" gives 12 and "x" throws. Any other type throws
	 * JRRuntimeException.
	 */
	protected Integer getIntegerPropertyValue(SeriesContributorInputData inputData, String name)
	{
		Object value = getPropertyValue(inputData, name);
		Integer intValue;
		if (value == null)
		{
			intValue = null;
		}
		else if (value instanceof Number)
		{
			intValue = ((Number) value).intValue();
		}
		else if (value instanceof String)
		{
			try
			{
				intValue = Integer.valueOf((String) value);
			}
			catch (NumberFormatException e)
			{
				throw new JRRuntimeException("Failed to parse property " + name + " value "
						+ value + " as an integer", e);
			}
		}
		else
		{
			throw new JRRuntimeException("Value " + value + " (" + value.getClass().getName() 
					+ ") of property " + name + " cannot be converted to an integer");
		}
		
		return intValue;
	}

	/**
	 * Returns null without evaluating anything when no property has that name, so an undeclared
	 * field reads the same as a null value.
	 */
	protected Object getPropertyValue(SeriesContributorInputData inputData, String name)
	{
		ChartSeriesProperty property = properties.get(name);
		if (property == null)
		{
			if (log.isTraceEnabled())
			{
				log.trace("property " + name + " not found");
			}
			return null; 
		}
		
		return evaluateProperty(inputData, property);
	}
	
	/**
	 * All evaluations pass through here, so each result can be traced in the log.
	 */
	protected Object evaluateProperty(SeriesContributorInputData inputData, ChartSeriesProperty property)
	{
		Object value = inputData.evaluateContributorProperty(property);
		if (log.isTraceEnabled())
		{
			log.trace("property " + property.getName() + " evaluated to " + value);
		}
		return value;
	}
}
