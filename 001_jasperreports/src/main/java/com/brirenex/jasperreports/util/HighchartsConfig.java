/*
 * Builds a Highcharts options object as a Jackson JSON tree. Each instance owns one root
 * ObjectNode. Every public method mutates that node through JacksonJsonModelUtil using dotted
 * paths such as "xAxis.categories", and getJsonModel serializes whatever has been added so far.
 * addSeries turns a DataSeries into a series object with one node per item. Its property values
 * pass through toJsonModelPropertyValue, which renders colors as strings and hyperlinks as id or
 * url nodes. drawGroupAxes appends extra offset x axes, each with a placeholder series, for
 * grouped category levels.
 */
package com.brirenex.jasperreports.util;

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
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.HyperlinkURLResolver;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.util.HyperlinkData;
import net.sf.jasperreports.export.Exporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HighchartsConfig
{
	private static final Log log = LogFactory.getLog(HighchartsConfig.class);
	 	 
 	/**
 	 * Obtained once per instance from the reports context and used for every node creation and
 	 * path write.
 	 */
 	private JacksonJsonModelUtil jsonModel;
 	
 	/**
 	 * The single accumulated options tree. All setters write into it, and only getJsonModel reads
 	 * it back.
 	 */
 	private ObjectNode root;
 	
	public HighchartsConfig(JasperReportsContext jasperReportsContext) 
	{
		jsonModel = JacksonJsonModelUtil.getInstance(jasperReportsContext);	
		
		root = jsonModel.createObjectNode();
	}
	
	public void setProperty(String propertyPath, Object value) 
	{
		// The path is resolved against the root, so "chart.type" sets "type" inside the "chart"
		// object.
		jsonModel.setValueWithPath(root, propertyPath, value);
	}
	
	public void addToArray(String arrayPath, String[] objectProperties, Object[] objectValues) throws JRException 
	{
		jsonModel.addToArrayWithPath(root, arrayPath, objectProperties, objectValues);
	}
	
	public void addToArray(String arrayPath, Object value) throws JRException 
	{
		// Null values are skipped here, unlike the property-array overload above, which always
		// forwards to the model.
		if (value != null) 
		{
			jsonModel.addToArrayWithPath(root, arrayPath, value);
		}
	}
	
	/**
	 * Names are appended in list order; a null list throws before anything is added.
	 */
	public void addXCategories(List<String> xCategoryNames) throws JRException 
	{
		for(String xCategoryName: xCategoryNames) 
		{
			jsonModel.addToArrayWithPath(root, "xAxis.categories", xCategoryName);
		}
	}
	
	public void addYCategories(List<String> yCategoryNames) throws JRException 
	{
		for(String yCategoryName: yCategoryNames) 
		{
			jsonModel.addToArrayWithPath(root, "yAxis.categories", yCategoryName);
		}
	}
    
	public void addSeries(ChartSettingContext context, DataSeries dataSeries, ChartType chartType) throws JRException 
    {
		ObjectNode series = jsonModel.createObjectNode();
    	jsonModel.setValueWithPath(series, "name", dataSeries.getName());
    	// "_jrid" carries the series id next to the Highcharts fields.
    	jsonModel.setValueWithPath(series, "_jrid", dataSeries.getSeriesId());

    	// Series-level properties are applied before the data array is built. Item properties are
    	// applied per item further down.
    	setDataProperties(context, series, dataSeries.getSeriesProperties());
    	
    	for (SeriesItem item : dataSeries.getItems()) 
    	{
    		ObjectNode itemNode = jsonModel.createObjectNode();
    		
    		String name = item.getName();
    		if (name != null) 
    		{
    			jsonModel.setValueWithPath(itemNode, "name", name);
    		}
    		
    		Number xValue = item.getX();
    		if (xValue != null) 
    		{
    			jsonModel.setValueWithPath(itemNode, "x", xValue);
    		}
    		
    		// "y" is written for every item, even when it is null, while name, x and z are added
    		// only when present.
    		jsonModel.setValueWithPath(itemNode, "y", item.getY());
    		
    		Number zValue = item.getZ();
    		if (zValue != null) 
    		{
    			jsonModel.setValueWithPath(itemNode, "z", zValue);
    		}
    		
    		// "value" is added only for the two heat map types, so other chart types never carry
    		// that field.
    		if (ChartType.HEAT_MAP.equals(chartType) 
    				|| ChartType.TIME_SERIES_HEAT_MAP.equals(chartType))
    		{
    			jsonModel.setValueWithPath(itemNode, "value", item.getValue());    			
    		}
    		
    		setDataProperties(context, itemNode, item.getItemProperties());
    		
    		// Items are appended to "data" in the order the series returns them, so point order in
    		// the chart follows that order.
    		jsonModel.addToArrayWithPath(series, "data", itemNode);
    	}
    	
    	// The series node is never null here, so the null check in addToArray always passes.
    	addToArray("series", series);
    }
 	    
    protected void setDataProperties(ChartSettingContext context, ObjectNode series, DataProperties dataProperties)
    {
    	if (dataProperties == null)
    	{
    		return;
    	}
    	
    	for (String propertyName : dataProperties.getPropertyNames())
    	{
    		Object value = dataProperties.getPropertyValue(propertyName);
    		Object jsonValue = toJsonModelPropertyValue(context, value);
    		// A null conversion drops the property entirely. This happens, for example, with a
    		// hyperlink when the exporter context cannot resolve URLs.
    		if (jsonValue != null)
    		{
    			jsonModel.setValueWithPath(series, propertyName, jsonValue);
    		}
    	}
    }
    
    protected Object toJsonModelPropertyValue(ChartSettingContext context, Object value)
    {
    	if (value == null)
    	{
    		return null;
    	}
    	
    	// Hyperlinks and colors need conversion. Every other value goes into the tree unchanged.
    	if (value instanceof JRPrintHyperlink)
    	{
    		JRPrintHyperlink hyperlink = (JRPrintHyperlink) value;
    		return toJsonHyperlinkValue(context, hyperlink);
    	}
    	
    	if (value instanceof Color)
    	{
    		return HighChartsUtils.toColorString((Color) value);
    	}
    	
    	return value;
    }
    
    protected Object toJsonHyperlinkValue(ChartSettingContext context, JRPrintHyperlink hyperlink)
    {
		JRExporterContext exporterContext = context.getExporterContext();
		// Without a URL resolver there is no way to produce a link, so the property is omitted.
		if (!(exporterContext instanceof HyperlinkURLResolver))
		{
			return null;
		}
		
		HyperlinkURLResolver linkResolver = (HyperlinkURLResolver) exporterContext;
		String url = linkResolver.getHyperlinkURL(hyperlink);
		if (log.isDebugEnabled()) 
		{
			log.debug("generated URL " + url + " for " + hyperlink);
		}
				
		// A report context switches to interactive output: the node holds an id and type that
		// point to registered hyperlink data. Without a context, the node carries the URL
		// directly.
		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();	
		ObjectNode hyperlinkNode = jsonModel.createObjectNode();
		if (reportContext != null)
		{
			// use only positive hashCodes
			String id = Integer.toString(hyperlink.hashCode() & Integer.MAX_VALUE);
			
			HyperlinkData hyperlinkData = new HyperlinkData();
			hyperlinkData.setId(id);
			hyperlinkData.setHref(url);
			hyperlinkData.setHyperlink(hyperlink);
			// The selector combines a fixed class with the link type, such as
			// "._jrHyperLink.Reference" for a Reference link.
			hyperlinkData.setSelector("._jrHyperLink." + hyperlink.getLinkType());
			
			Exporter exporter = context.getExporterContext().getExporterRef();
			// Only a JsonExporter receives the hyperlink data. With any other exporter, the node
			// still gets its id and type.
			if (exporter instanceof JsonExporter)
			{
				((JsonExporter)exporter).addHyperlinkData(hyperlinkData);
			}			

			jsonModel.setProperty(hyperlinkNode, "id", id);
			jsonModel.setProperty(hyperlinkNode, "type", hyperlink.getLinkType());
		} 
		else 
		{
			// Plain mode embeds the resolved URL, and adds the target only when the link defines
			// one.
			jsonModel.setProperty(hyperlinkNode, "url", url);
			String target = hyperlink.getLinkTarget();
			if (target != null)
			{
				jsonModel.setProperty(hyperlinkNode, "target", target);
			}
		}
		
		return hyperlinkNode;
    }
 	
 	public void drawGroupAxes(List<List<String>> groupAxesCategories, String seriesPath) throws JRException 
 	{
 		// Group axes are numbered from 1. The counter also increments for empty category lists,
 		// which add nothing.
 		int i = 1;
 		for (List<String> categories : groupAxesCategories) 
 		{
 			if (categories.size() > 0) 
 			{
 				// creating new group x axis
 				ObjectNode categoryNode = jsonModel.createObjectNode();
 				// The offset grows by 30 per level: with three lists the axes get offsets 30, 60
 				// and 90.
 				jsonModel.setProperty(categoryNode, "offset", i * 30);
 				
 				ObjectNode seriesNode = jsonModel.createObjectNode();
 				// Binds the placeholder series to the axis numbered i.
 				jsonModel.setProperty(seriesNode, "xAxis", i);
 				
 				for (String category : categories) 
 				{
 					jsonModel.addToArrayWithPath(categoryNode, "categories", category);
 	 				// Each category also adds one 0 point to the placeholder series, so the series
 	 				// has exactly as many points as the axis has categories.
 	 				jsonModel.addToArrayWithPath(seriesNode, "data", 0);
 				}
 				
 				// adding new group x axis to X axes
 				addToArray("xAxis", categoryNode);
 				// The placeholder series goes to the array at seriesPath, which the caller
 				// chooses.
 				addToArray(seriesPath, seriesNode);
 			}
 			i++;
 		}
 	}
 	
 	public String getJsonModel() 
 	{
 		// Jackson's toString renders the tree as JSON text, giving a snapshot of the tree at the
 		// time of the call.
 		return root.toString();
 	}
}
