/*
 * Shared names for the chart component. They cover its namespace and key, the element parameter
 * and setting names passed from fill to export, configuration property names with their defaults,
 * and the map collection locations and category labels. Interface fields are implicitly public,
 * static and final, so callers read them as constants. HighChartsUtils reads the two map
 * collection properties to find the index file.
 */
package com.brirenex.jasperreports.highcharts;

import net.sf.jasperreports.engine.component.ComponentKey;

public interface HighchartsConstants {
	
	public static final String COMPONENT_NAMESPACE ="http://brirenex.com/highcharts";
	public static final String COMPONENT_NAMESPACE_DEFAULT_PREFIX = "jrhc";
	public static final String COMPONENT_NAME = "chart";
	/**
	 * Component key built from the namespace, default prefix and component name defined just
	 * above.
	 */
	public static final ComponentKey DEFAULT_COMPONENT_KEY = new ComponentKey(HighchartsConstants.COMPONENT_NAMESPACE, HighchartsConstants.COMPONENT_NAMESPACE_DEFAULT_PREFIX, HighchartsConstants.COMPONENT_NAME);
	
	/**
	 * A prefix rather than a full parameter name, as its trailing underscore shows; the parameter
	 * names below share the _jrhc_ start.
	 */
	public static final String ELEMENT_PARAMETER_CHART_SETTING_PREFIX = "_jrhc_chart_setting_"; 
	public static final String ELEMENT_PARAMETER_PRINT_ID = "_jrhc_print_id";
	public static final String ELEMENT_PARAMETER_CHART_TYPE = "_jrhc_chart_type";
	public static final String ELEMENT_PARAMETER_DATETIME_SUPPORTED = "_jrhc_datetime_supported";
	public static final String ELEMENT_PARAMETER_TREEMAP_SUPPORTED = "_jrhc_treemap_supported";
	public static final String ELEMENT_PARAMETER_GAUGES_SUPPORTED = "_jrhc_gauges_supported";
	public static final String ELEMENT_PARAMETER_TIME_X_VALUES = "_jrhc_time_x_values";
	public static final String ELEMENT_PARAMETER_FINAL = "_jrhc_final";

	
	/**
	 * Reserved setting names use the _jrhc_ prefix, unlike the plain names default and yAxis
	 * below.
	 */
	public static final String SETTING_NAME_CHART_DATA = "_jrhc_chart_data";
	public static final String SETTING_NAME_CHART_HYPERLINK = "_jrhc_chart_hyperlink";
	public static final String SETTING_NAME_ITEM_HYPERLINK = "_jrhc_item_hyperlink";
	
	public static final String SETTING_NAME_DUAL_PIE = "_jrhc_dual_pie";
	public static final String SETTING_NAME_TREEMAP = "_jrhc_treemap";
	public static final String SETTING_NAME_GAUGE = "_jrhc_gauge";
	public static final String SETTING_NAME_MAP = "_jrhc_map";
	public static final String SETTING_NAME_MAP_DATA_NAME = "_jrhc_mapDataName";
	public static final String SETTING_NAME_DEFAULT = "default";
	public static final String SETTING_NAME_Y_AXIS = "yAxis";

	public static final String DATA_NODE_PROPERTY_PATTERN = "pattern";

	/**
	 * Separator between levels of a series value name: a single dot.
	 */
	public static final String SERIES_VALUE_LEVEL_SEPARATOR = ".";
	
	public static final String POINT_PADDING = "pointPadding";
	
	public static final String PROPERTY_GENERATE_IMAGE = "com.brirenex.jasperreports.highcharts.generate.image";
	public static final String PROPERTY_HTML_GENERATE_IMAGE = "com.brirenex.jasperreports.highcharts.html.generate.image";
	
	/**
	 * The string option for this property is <b>viewer</b>.
	 */
	public static final String PROPERTY_HTML_EXPORT_TYPE = "com.brirenex.jasperreports.highcharts.html.export.type";
	
	/**
	 * Property that toggles the interactive property of the charts.
	 */
	public static final String PROPERTY_INTERACTIVE = "com.brirenex.jasperreports.highcharts.interactive";
	
	/**
	 * The name of the element parameter that indicates if the chart component is made interactive.
	 */
	public static final String ELEMENT_PARAMETER_INTERACTIVE = "_jrhc_interactive";
	/**
	 * The name of the component as displayed in viewer.
	 */
	public static final String ELEMENT_PARAMETER_COMPONENT_NAME = "_jrhc_component_name";
	/**
	 * The name of the element parameter that indicates if the chart component has detail chart enabled.
	 */
	public static final String ELEMENT_PARAMETER_DETAIL_CHART_ENABLED = "_jrhc_detail_chart_enabled";
	
	/**
	 * Accepted values for PROPERTY_HTML_EXPORT_TYPE; the viewer constant matches the option named
	 * on that property.
	 */
	public static final String HTML_EXPORT_TYPE_VIEWER = "viewer";
	public static final String HTML_EXPORT_TYPE_STANDALONE = "standalone";
	
	/**
	 * Property names for allowing function-valued properties and for overriding the pattern that
	 * detects them; the default pattern follows.
	 */
	public static final String PROPERTY_FUNCTION_PROPERTIES_ALLOWED = "com.brirenex.jasperreports.highcharts.function.properties.allowed";
	public static final String PROPERTY_FUNCTION_PROPERTY_PATTERN = "com.brirenex.jasperreports.highcharts.function.property.pattern";
	/**
	 * Matches text starting, after optional whitespace or opening parentheses, with "function" and
	 * an opening parenthesis, e.g. "(function (x) {...})". (?s) lets the rest span several lines.
	 */
	public static final String DEFAULT_FUNCTION_PROPERTY_PATTERN = "(?s)[\\s\\(]*function\\s*\\(.*";
	
	/**
	 * Declared as an int, not a long.
	 */
	public static final int SERIAL_VERSION_UID = 1;
	
	public static final String MESSAGES_RESOURCE_NAME = "jasperreports_highcharts_messages";
	
	public static final String MESSAGE_KEY_PREFIX = "com.brirenex.jasperreports.highcharts.exception.";
	
	public static final String PROPERTY_FORMAT_PATTERN_DATE = "com.brirenex.jasperreports.highcharts.label.pattern.date";
	/**
	 * The default date pattern has the same layout as java.util.Date.toString().
	 */
	public static final String DEFAULT_FORMAT_PATTERN_DATE = "EEE MMM dd HH:mm:ss zzz yyyy";
	
	public static final String PROPERTY_FORMAT_PATTERN_SQL_DATE = "com.brirenex.jasperreports.highcharts.label.pattern.sql.date";
	/**
	 * A null default means no pattern is given here for SQL dates; the same holds for SQL times
	 * below.
	 */
	public static final String DEFAULT_FORMAT_PATTERN_SQL_DATE = null;
	
	public static final String PROPERTY_FORMAT_PATTERN_SQL_TIME = "com.brirenex.jasperreports.highcharts.label.pattern.sql.time";
	public static final String DEFAULT_FORMAT_PATTERN_SQL_TIME = null;
	
	public static final String PROPERTY_FORMAT_PATTERN_SQL_TIMESTAMP = "com.brirenex.jasperreports.highcharts.label.pattern.sql.timestamp";
	/**
	 * Timestamps default to a year-first layout with seconds and milliseconds.
	 */
	public static final String DEFAULT_FORMAT_PATTERN_SQL_TIMESTAMP = "yyyy-MM-dd HH:mm:ss.S";

	/**
	 * HighChartsUtils reads both properties. The URL is tried first and the path only when the URL
	 * attempt fails; either one gets a trailing slash and index.js appended.
	 */
	public static final String BASE_MAP_COLLECTION_URL = "com.brirenex.jasperreports.highcharts.maps.collection.base.url";
	public static final String BASE_MAP_COLLECTION_PATH = "com.brirenex.jasperreports.highcharts.maps.collection.base.path";
	/**
	 * The first two entries of MAP_CATEGORY_NAMES reuse these constants, so the labels stay
	 * identical in both places.
	 */
	public static final String MAP_COLLECTION_CUSTOM = "Custom";
	public static final String MAP_COLLECTION_COUNTRIES = "Countries";
	public static final String MAP_COLLECTION_HISTORICAL_COUNTRIES = "Historical: Countries";
	/**
	 * Fixed, ordered list of twelve category labels, starting with Custom and Countries.
	 */
	public static final String[] MAP_CATEGORY_NAMES = new String[]{
		MAP_COLLECTION_CUSTOM,
		MAP_COLLECTION_COUNTRIES,
		"USA States",
		"Norway Counties",
		"Netherlands Provinces",
		"USA congressional districts (113th)",
		"Canada Provinces Admin 2",
		"Germany Bundesländer Admin 2",
		"France Regions Admin 2",
		"Historical: Norway Counties (2019)",
		"Historical: France Regions Admin 2 (2015)",
		"Historical: Countries, Germany Bundesländer Admin 3"
	};

}
