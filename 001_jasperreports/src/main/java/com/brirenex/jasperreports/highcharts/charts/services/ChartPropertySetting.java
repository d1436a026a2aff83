/*
 * Serializes one chart property into a JSON object of the form {"prop": name, "val": value}.
 * appendJsonProperty first checks the name against a path pattern. It then writes function values
 * as quoted strings flagged isFunction, but only when the Jackson model util allows functions.
 * Every other value goes through toJavascriptValue, which recurses into lists and arrays via
 * toJavascriptArray. The boolean result tells callers whether anything was written.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.util.JacksonJsonModelUtil;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.util.JRStringUtil;

import org.apache.commons.collections4.iterators.ArrayIterator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartPropertySetting {

	private static final Log log = LogFactory.getLog(ChartPropertySetting.class);

	protected static final String FUNCTION_SET_PROPERTY = "JRDefaultHighchartsSettingService.setProperty";
	public static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.default.service.js";

	/**
	 * This is a simplistic pattern for validating property names.
	 */
	protected static final Pattern PROPERTY_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9$_]+(\\[\\d+\\])?(\\.[a-zA-Z0-9$_]+(\\[\\d+\\])?)*");

	private final JacksonJsonModelUtil jsonModel;

	/**
	 * The Jackson model util comes from the exporter context's JasperReports context, so the
	 * setting context must already carry an exporter context.
	 */
	public ChartPropertySetting(ChartSettingContext context)
	{
		this.jsonModel = JacksonJsonModelUtil.getInstance(context.getExporterContext().getJasperReportsContext());
	}

	public boolean appendJsonProperty(StringBuilder script, String name, Object value)
	{
		// An invalid name throws instead of returning false, so a caller looping over properties
		// stops at that name.
		if (!PROPERTY_NAME_PATTERN.matcher(name).matches()) {
			// do a basic property validation
			throw new JRRuntimeException("Invalid chart property name " + name);
		}

		boolean isFunction = jsonModel.isFunction(value);
		boolean appended;
		if (isFunction) {
			if (jsonModel.areFunctionPropertiesAllowed()) {
				String functionString = toJsonString((String) value);
				script.append("{\"prop\": \"").append(name)
				.append("\", \"val\": ").append(functionString)
				.append(", \"isFunction\": true}");
				appended = true;

				if (log.isDebugEnabled()) {
					log.debug("setting function " + name + " to " + functionString);
				}
			} else {
				appended = false;
				if (log.isDebugEnabled()) {
					log.debug("functions not allowed for property " + name + ", value " + value);
				}
			}
		} else {
			// Non-function values always use JSON string quoting (isJson is true).
			String jsValue = toJavascriptValue(value, jsonModel, true);
			script.append("{\"prop\": \"").append(name).append("\", \"val\": ").append(jsValue).append("}");
			appended = true;

			if (log.isDebugEnabled()) {
				log.debug("setting " + name + " to " + jsValue);
			}
		}

		return appended;
	}

	protected String toJavascriptValue(Object value, boolean isJson)
	{
		return toJavascriptValue(value, jsonModel, isJson);
	}

	/**
	 * Maps a Java value to literal text. Null becomes null. Strings are JSON-quoted when isJson is
	 * set and otherwise JavaScript-escaped inside double quotes. Integer, Long, Float, Double and
	 * Boolean use toString, colors go through HighChartsUtils, and lists and arrays become
	 * bracketed lists. Any other type, such as Short or BigDecimal, throws.
	 */
	protected String toJavascriptValue(Object value, JacksonJsonModelUtil jsonModel, boolean isJson)
	{
		String jsValue;
		if (value == null) {
			jsValue = "null";
		} else if (value instanceof String) {
			String stringValue = (String) value;
			if (isJson) {
				jsValue = toJsonString(stringValue);
			} else {
				jsValue = "\"" + JRStringUtil.escapeJavaScript(stringValue) + "\"";
			}
		} else if (value instanceof Integer || value instanceof Long
				|| value instanceof Float || value instanceof Double
				|| value instanceof Boolean) {
			jsValue = value.toString();
		} else if (value instanceof Color) {
			jsValue = HighChartsUtils.toColorStringLiteral((Color) value);
		} else if (value instanceof List) {
			jsValue = toJavascriptArray(((List<?>) value).iterator(), jsonModel, isJson);
		} else if (value.getClass().isArray()) {
			jsValue = toJavascriptArray(new ArrayIterator(value), jsonModel, isJson);
		} else {
			throw new JRRuntimeException("Unsupported chart property value type " + value.getClass().getName());
		}
		return jsValue;
	}

	protected String toJsonString(String stringValue) {
		StringBuilder builder = new StringBuilder(2 + stringValue.length() + stringValue.length() >> 4);
		// Wraps the Jackson-escaped text in double quotes, so the value a"b becomes "a\"b".
		builder.append('"');
		builder.append(JsonStringEncoder.getInstance().quoteAsString(stringValue));
		builder.append('"');
		return builder.toString();
	}

	protected String toJavascriptArray(Iterator<?> iterator, JacksonJsonModelUtil jsonModel, boolean isJson) {
		StringBuilder arrayStr = new StringBuilder();
		arrayStr.append("[");
		boolean first = true;
		// Commas go between elements only: a list of 1, "x" and null yields [1,"x",null], and an
		// empty iterator yields [].
		while (iterator.hasNext()) {
			if (!first) {
				arrayStr.append(",");
			}
			first = false;
			Object value = iterator.next();
			arrayStr.append(toJavascriptValue(value, jsonModel, isJson));
		}
		arrayStr.append("]");
		return arrayStr.toString();
	}

}
