/*
 * Builds one JSON model for a chart in a single root object: chart properties, x and y categories
 * and data series are appended to arrays under root, and getJsonModel serializes the result. Each
 * property is stored as a small {prop, val} object, plus isFunction when the value looks like a
 * function, in a "properties" array on the root or on a series or item. Function-like values are
 * dropped unless the context allows them. Series items carry only the fields they have, and the
 * chart type decides whether y and value are written. Colors and hyperlinks in data properties are
 * converted first, and hyperlinks are registered with a JSON exporter when a report context
 * exists.
 */
package com.brirenex.jasperreports.util;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.ChartType;
import com.brirenex.jasperreports.highcharts.charts.data.DataProperties;
import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;
import com.brirenex.jasperreports.highcharts.charts.data.SeriesItem;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;

import java.awt.Color;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.HyperlinkURLResolver;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.util.HyperlinkData;
import net.sf.jasperreports.export.Exporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"UnusedDeclaration"})
public class ChartDataSettingOutput
{
	
	private static final Log log = LogFactory.getLog(ChartDataSettingOutput.class);
	
	// Settings come from the report context: whether function values are allowed and which pattern
	// detects them.
	private JacksonJsonModelUtil jsonModel;

	// Shared target of every public add method; it grows with each call and is never reset.
	private ObjectNode root;
	
	public ChartDataSettingOutput(JasperReportsContext jasperReportsContext)
	{
		jsonModel = JacksonJsonModelUtil.getInstance(jasperReportsContext);
		root = jsonModel.createObjectNode();
	}

	public void setChartProperty(String propertyPath, Object value)
	{
		if (log.isDebugEnabled()) log.debug("setting chart property " + propertyPath + " to " + value);

		addProperty(root, propertyPath, value);
	}
	
	// The path is stored as a literal string, not walked. setChartProperty("chart.type", "bar")
	// appends {"prop":"chart.type","val":"bar"} to root.properties.
	protected void addProperty(ObjectNode node, String propertyPath, Object value)
	{
		boolean function = jsonModel.isFunction(value);
		if (function)
		{
			// Function property
			if (!jsonModel.areFunctionPropertiesAllowed())
			{
				log.warn("Function not allwoed for property " + propertyPath);
				return;
			}
		}

		ObjectNode propertyNode = jsonModel.createObjectNode();
		jsonModel.setValueWithPath(propertyNode, "prop", propertyPath);
		jsonModel.setValueWithPath(propertyNode, "val", value);
		if (function)
		{
			jsonModel.setValueWithPath(propertyNode, "isFunction", true);
		}
		try
		{
			jsonModel.addToArrayWithPath(node, "properties", propertyNode);
		}
		catch (JRException e)
		{
			// addToArrayWithPath only fails if "properties" already exists and is not an array;
			// the exception is rethrown unchecked so callers need no throws clause.
			throw new JRRuntimeException(e);
		}
	}

	public void addXCategories(List<String> xCategoryNames) throws JRException
	{
		// Each call appends, so calling twice with the same names duplicates the categories.
		for (String category : xCategoryNames) jsonModel.addToArrayWithPath(root, "xCategories", category);
	}
	
	public void addYCategories(List<String> yCategoryNames) throws JRException
	{
		for (String category : yCategoryNames) jsonModel.addToArrayWithPath(root, "yCategories", category);
	}

	public void addSeries(ChartSettingContext context, DataSeries dataSeries, ChartType chartType) throws JRException
	{
		ObjectNode series = jsonModel.createObjectNode();
		jsonModel.setValueWithPath(series, "name", dataSeries.getName());
		// Keeps the series id under "_jrid" next to the display name.
		jsonModel.setValueWithPath(series, "_jrid", dataSeries.getSeriesId());
		setDataProperties(context, series, dataSeries.getSeriesProperties());
		
		ArrayNode dataArray = jsonModel.createArrayNode();
		// The data array is attached before the loop, so a series with no items still serializes
		// with "data": [].
		jsonModel.setProperty(series, "data", dataArray);
		
		for (SeriesItem item : dataSeries.getItems())
		{
			ObjectNode itemNode = jsonModel.createObjectNode();
			String name = item.getName();
			if (name != null) jsonModel.setValueWithPath(itemNode, "name", name);
			if (item.getFullName() != null) jsonModel.setValueWithPath(itemNode, "fullName", item.getFullName());
			Number xValue = item.getX();
			if (xValue != null) jsonModel.setValueWithPath(itemNode, "x", xValue);

			Number y = item.getY();
			//y is written even if null, except for tree map charts
			if (y != null || !ChartType.DatasetType.TREE_MAP.equals(chartType.getDatasetType()))
			{
				// A null y is written as an explicit JSON null, so for a line chart an item with
				// no y keeps its slot. A tree map item with no y has no y key at all.
				jsonModel.setValueWithPath(itemNode, "y", y);
			}

			Number zValue = item.getZ();
			if (zValue != null) jsonModel.setValueWithPath(itemNode, "z", zValue);

			if (ChartType.HEAT_MAP.equals(chartType) || ChartType.TIME_SERIES_HEAT_MAP.equals(chartType)
                || ChartType.TILE_MAP.equals(chartType) || ChartType.DatasetType.TREE_MAP.equals(chartType.getDatasetType()))
			{
				// For these types value is written even when null. For MAP, below, it is written
				// only when non-null.
				jsonModel.setValueWithPath(itemNode, "value", item.getValue());
			}

			if (ChartType.MAP.equals(chartType) && item.getValue() != null)
			{
				jsonModel.setValueWithPath(itemNode, "value", item.getValue());
			}


			if (item.getId() != null) jsonModel.setValueWithPath(itemNode, "id", item.getId());
			if (item.getParent() != null) jsonModel.setValueWithPath(itemNode, "parent", item.getParent());
			if (item.getColorValue() != null) jsonModel.setValueWithPath(itemNode, "colorValue", item.getColorValue());

			// Item properties go into the item's own "properties" array, not the series one.
			setDataProperties(context, itemNode, item.getItemProperties());

			jsonModel.addToArrayWithPath(series, "data", itemNode);
		}
		
		jsonModel.addToArrayWithPath(root, "series", series);
	}
	
	protected void setDataProperties(
		ChartSettingContext context,
		ObjectNode node, DataProperties dataProperties)
	{
		if (dataProperties == null) return;
		
		for (String propertyName : dataProperties.getPropertyNames())
		{
			Object value = dataProperties.getPropertyValue(propertyName);
			Object jsonValue = toJsonModelPropertyValue(context, value);
			// Values that convert to null are skipped, for example a hyperlink when the exporter
			// context cannot resolve URLs.
			if (jsonValue != null)
			{
				addProperty(node, propertyName, jsonValue);
			}
		}
	}
	
	protected Object toJsonModelPropertyValue(ChartSettingContext context, Object value)
	{
		if (value == null) return null;
		
		if (value instanceof JRPrintHyperlink)
		{
			JRPrintHyperlink hyperlink = (JRPrintHyperlink) value;
			return toJsonHyperlinkValue(context, hyperlink);
		}
		else if (value instanceof Color)
		{
			// Colors become the string form produced by HighChartsUtils, not a nested object.
			return HighChartsUtils.toColorString((Color)value);
		}
		else
		{
			return value;
		}
	}
	
	protected Object toJsonHyperlinkValue(ChartSettingContext context, JRPrintHyperlink hyperlink)
	{
		JRExporterContext exporterContext = context.getExporterContext();
		// Without a URL resolver, the hyperlink cannot be expressed and the property is dropped by
		// setDataProperties.
		if (!(exporterContext instanceof HyperlinkURLResolver)) return null;
		HyperlinkURLResolver linkResolver = (HyperlinkURLResolver) exporterContext;
		
		String url = linkResolver.getHyperlinkURL(hyperlink);
		if (log.isDebugEnabled()) log.debug("generated URL " + url + " for " + hyperlink);
		
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		ObjectNode hyperlinkNode = jsonModel.createObjectNode();
		if (reportContext != null)
		{
			// we have a report context, register the hyperlink
			String id = String.valueOf(hyperlink.hashCode() & Integer.MAX_VALUE);
			
			HyperlinkData hyperlinkData = new HyperlinkData();
			hyperlinkData.setId(id);
			hyperlinkData.setHref(url);
			hyperlinkData.setHyperlink(hyperlink);
			// The selector combines the _jrHyperLink class with the link type, for example
			// "._jrHyperLink.Reference".
			hyperlinkData.setSelector("._jrHyperLink." + hyperlink.getLinkType());
			
			Exporter exporter = context.getExporterContext().getExporterRef();
			// Registration happens only for JsonExporter. Other exporters still receive the id and
			// type below, but nothing is registered for them.
			if (exporter instanceof JsonExporter)
			{
				JsonExporter jsonExporter = (JsonExporter) exporter;
				jsonExporter.addHyperlinkData(hyperlinkData);
			}

			jsonModel.setProperty(hyperlinkNode, "id", id);
			jsonModel.setProperty(hyperlinkNode, "type", hyperlink.getLinkType());
		}
		else
		{
			// no report context, register direct URL
			jsonModel.setProperty(hyperlinkNode, "url", url);
			// Only this branch carries the target; the report context branch sends id and type
			// instead.
			String target = hyperlink.getLinkTarget();
			if (target != null)
			{
				jsonModel.setProperty(hyperlinkNode, "target", target);
			}
		}
		return hyperlinkNode;
	}
	
	public String getJsonModel()
	{
		// Serializes everything added so far; it can be called at any point and repeatedly.
		return root.toString();
	}

}
