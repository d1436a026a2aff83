/*
 * Static helpers for the chart component at each stage of a report's life. At design time they
 * check settings and properties; at compile time they copy them into standard objects through the
 * base object factory. At fill time they evaluate property values, and at export time they turn
 * colors, text and request data into script-ready form. Property values move from
 * verifySettings/verifyProperties, through getCompiledSettings, to evaluateProperties, which
 * converts string results with getConvertedPropertyValue. Map support reads a map collection index
 * from a configured URL, or else from a configured path, groups it by category, and lets
 * getMapCategory look names up in the result. The class holds no state, and its methods read only
 * their arguments and the context's properties.
 */
package com.brirenex.jasperreports.highcharts;

import com.fasterxml.jackson.databind.JsonNode;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardChartSetting;
import com.brirenex.jasperreports.license.LicenseManager;

import java.awt.Color;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.fill.JRFillExpressionEvaluator;
import net.sf.jasperreports.repo.RepositoryUtil;
import net.sf.jasperreports.util.JacksonUtil;

public final class HighChartsUtils 
{
	/**
	 * Feature name that requireHighchartsFeature passes to the license manager.
	 */
	private static final String LICENSE_FEATURE = "Fusion";

	/**
	 * Private constructor, because the class only offers static methods.
	 */
	private HighChartsUtils(){}
	
	/**
	 * Asks the context's cached license manager to require the feature above; the license manager
	 * decides what happens when the feature is missing.
	 */
	public static void requireHighchartsFeature(JasperReportsContext jasperReportsContext)
	{
		LicenseManager.cachedInstance(jasperReportsContext).requireFeature(LICENSE_FEATURE);
	}
	
	/**
	 * Builds a name-to-value map whose order follows the list, because a LinkedHashMap keeps
	 * insertion order. A literal value wins over an expression and is stored as it is. An
	 * expression result is stored only when it is non-null, and only after conversion. When two
	 * properties share a name, the later value sits at the earlier position. Example: "min" with
	 * value "0" stays the String "0", but an expression that returns "0" is stored as Integer 0.
	 */
	public static Map<String, Object> evaluateProperties(List<ChartProperty> properties, JRFillExpressionEvaluator evaluator, byte evaluationType) throws JRException
	{
		Map<String, Object> propertiesMap = new LinkedHashMap<>();
		for(Iterator<ChartProperty> it = properties.iterator(); it.hasNext();)
		{
			ChartProperty property = it.next();
			if (property.getValue() != null) {
				propertiesMap.put(property.getName(), property.getValue());
			}else {
				if (property.getValueExpression() != null) {
					// The evaluation type goes to the fill evaluator unchanged.
					Object propertyValue = evaluator.evaluate(property.getValueExpression(), evaluationType);
					if (propertyValue != null) {
						propertiesMap.put(property.getName(), getConvertedPropertyValue(propertyValue));
					}
				}
			}
		}
		
		return propertiesMap;
	}
	
	/**
	 * Wraps the color string in double quotes so it can be written straight into a script as a
	 * string literal, e.g. "rgb(255,0,0)" in quotes.
	 */
	public static final String toColorStringLiteral(Color color)
	{
		return "\"" + toColorString(color) + "\"";
	}

	/**
	 * Builds a CSS color: opaque colors give rgb, others give rgba with alpha scaled to the range
	 * 0..1. Example: red with alpha 128 gives rgba(255,0,0,0.5019608), because 128/255f is about
	 * 0.50196. The color must not be null.
	 */
	public static final String toColorString(Color color)
	{
		String colorString = null;
		if (color.getAlpha() == 255){
			colorString = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
		}else{
			colorString = "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + (color.getAlpha() == 255 ? "1":(color.getAlpha() / 255f))  + ")";
		}

		return colorString;
	}
	
	public static final String encodeJavaScriptUnicode(String value)
	{
		if (value == null)
		{
			return null;
		}
		
		int idx = 0;
		int charCount = value.length();
		// Starts with room for 120% of the input length; the builder grows when the escapes need
		// more.
		StringBuilder newValue = new StringBuilder(charCount * 12 / 10);
		while (idx < charCount)
		{
			char charValue = value.charAt(idx);
			// Byte.MAX_VALUE is 127, so this branch covers exactly the 7-bit ASCII range.
			if (charValue <= Byte.MAX_VALUE)
			{
				switch (charValue)
				{
					case '\r' :
						newValue.append("\\r");
						break;
					case '\n' :
						newValue.append("\\n");
						break;
					case '\t' :
						newValue.append("\\t");
						break;
					default:
						newValue.append(charValue);
						break;
				}
			}
			else
			{
	            // Halves of a surrogate pair are copied as they are rather than escaped one at a
	            // time.
	            if(Character.isLowSurrogate(charValue) || Character.isHighSurrogate(charValue))
	            {
	                newValue.append(charValue);
	            }
	            else
	            {
					// any non ASCII chars are written as single chars or hexa codes
					String charHex = Integer.toHexString(charValue);
					
					newValue.append("\\u");
					int length = charHex.length();
					if (length == 1)
					{
						newValue.append("000");
					}
					else if (length == 2)
					{
						newValue.append("00");
					}
					else if (length == 3)
					{
						newValue.append("0");
					}
					newValue.append(charHex);
	            }
			}
				
			++idx;
		}
		
		return newValue.toString();
	}
	
	/**
	 * Reports each broken rule to the verifier without stopping, so one property can add several:
	 * a missing name, a value and an expression set together, and any problem the verifier finds
	 * in the expression.
	 */
	public static void verifyProperty(ChartProperty property, JRVerifier verifier)
	{
		if (property.getName() == null)
		{
			verifier.addBrokenRule("Property name not set", property);
		}
		
		if (property.getValue() != null && property.getValueExpression() != null){
			verifier.addBrokenRule("Cannot have 'value' and 'propertyExpression' at the same time", property);
		}
		
		if (property.getValueExpression() != null){
			verifier.verifyExpression(property.getValueExpression(), property, "Property value expression not set");
		}
	}
	
	/**
	 * Checks each property in order; the list must not be null.
	 */
	public static void verifyProperties(List<ChartProperty> properties, JRVerifier verifier)
	{
		for(Iterator<ChartProperty> it = properties.iterator(); it.hasNext();)
		{
			verifyProperty(it.next(), verifier);	
		}
	}
	
	/**
	 * For each setting, flags a missing name and then checks its properties; getProperties() must
	 * not return null here, because verifyProperties iterates over it directly.
	 */
	public static void verifySettings(List<ChartSetting> settings, JRVerifier verifier)
	{
		for(ChartSetting setting: settings)
		{
			if (setting.getName() == null)
			{
				verifier.addBrokenRule("Chart setting name not set", setting);
			}
				
			verifyProperties(setting.getProperties(), verifier);
		}
	}
	
	/**
	 * Copies each property into a new StandardChartProperty whose expression comes from the
	 * factory, keeping order and size; a null list gives null.
	 */
	public static List<ChartProperty> getCompiledProperties(List<ChartProperty> properties, JRBaseObjectFactory factory)
	{
		if (properties == null) {
			return null;
		}
		List<ChartProperty> compiledProperties = new ArrayList<>(properties.size());
		for (ChartProperty property : properties) {
			ChartProperty compiledProperty = new StandardChartProperty(property.getName(), property.getValue(), factory.getExpression(property.getValueExpression()));	
			compiledProperties.add(compiledProperty);
		}
		return compiledProperties;
	}
	
	/**
	 * Compiles each setting's property list through getCompiledProperties, so a setting with a
	 * null list keeps a null list.
	 */
	public static List<ChartSetting> getCompiledSettings(List<ChartSetting> settings, JRBaseObjectFactory factory)
	{
		if (settings == null) {
			return null;
		}
		List<ChartSetting> compiledSettings = new ArrayList<>(settings.size());
		for (ChartSetting setting: settings)
		{
			ChartSetting compiledSetting = new StandardChartSetting(setting.getName(), getCompiledProperties(setting.getProperties(), factory));
			compiledSettings.add(compiledSetting);
		}
		return compiledSettings;
	}
	
	/**
	 * First checks that the servlet API class can be loaded and returns null if it cannot. The
	 * code that refers to HttpServletRequest sits in a separate private method, so it only runs
	 * when the class exists.
	 */
	public static String getRequestContextPath(JRExporterContext exporterContext)
	{
		try
		{
			Class.forName("javax.servlet.http.HttpServletRequest");
		}
		catch(ClassNotFoundException e)
		{
			return null;
		}
		
		return doGetRequestContextPath(exporterContext);
	}
	
	/**
	 * Reads the base URL property from the context's properties; the result is null when the
	 * property is unset.
	 */
	public static String getMapCollectionBaseUrl(JasperReportsContext jasperReportsContext)
	{
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(HighchartsConstants.BASE_MAP_COLLECTION_URL);
	}

	public static String getMapCollectionBaseUrl(JRExporterContext exporterContext)
	{
		return getMapCollectionBaseUrl(exporterContext.getJasperReportsContext());
	}
	
	/**
	 * Reads the base path property, the fallback location for the map collection index.
	 */
	public static String getMapCollectionBasePath(JasperReportsContext jasperReportsContext)
	{
		return JRPropertiesUtil.getInstance(jasperReportsContext).getProperty(HighchartsConstants.BASE_MAP_COLLECTION_PATH);
	}
	
	public static String getMapCollectionBasePath(JRExporterContext exporterContext)
	{
		return getMapCollectionBasePath(exporterContext.getJasperReportsContext());
	}
	
	/**
	 * Reads the index stream returned by getMapCollectionInputStreamFromLocation and joins its
	 * lines without separators. It then drops the leading script prefix and parses the rest as
	 * JSON. Each top-level field whose value is an object becomes a category, holding one
	 * single-entry map per child that maps the child key to the child's text; other top-level
	 * fields are skipped. Example: {"Custom": {"a": "A"}, "v": 1} gives {"Custom": [{"a": "A"}]}.
	 * Any failure is rethrown as a JRRuntimeException.
	 */
	public static Map<String, List<Map<String, String>>> getAvailableMaps(JasperReportsContext jasperReportsContext){
		InputStream is = null;
		StringBuilder textContent = new StringBuilder();
		Scanner scanner = null;
		String content = null;
		Map<String, List<Map<String, String>>> availableMaps = new HashMap<>();
		try{
			Map<String, InputStream> mapCollection = getMapCollectionInputStreamFromLocation(jasperReportsContext);
			if (mapCollection != null && !mapCollection.isEmpty()){
				is = mapCollection.get(mapCollection.keySet().toArray()[0]);
				
				if (is != null){
					scanner = new Scanner(is, "UTF-8");
					while(scanner.hasNextLine()){
						textContent.append(scanner.nextLine());
					}

					// skip the script prefix that precedes the JSON content
					content = textContent.substring(24);
	
					JsonNode tree = JacksonUtil.getInstance(jasperReportsContext).getObjectMapper().readTree(content);
	
					if (tree != null){
						for (final Iterator<Map.Entry<String, JsonNode>> parentFields = tree.fields(); parentFields.hasNext();){
							final Map.Entry<String, JsonNode> parentNodeEntry = parentFields.next();
							if (parentNodeEntry != null && parentNodeEntry.getValue() != null && parentNodeEntry.getValue().isObject()){
								List<Map<String, String>> availableMapsList = new ArrayList<>();
								for (final Iterator<Map.Entry<String, JsonNode>> childrenFields = parentNodeEntry.getValue().fields(); childrenFields.hasNext();){
									final Map.Entry<String, JsonNode> childNodeEntry = childrenFields.next();
									Map<String, String> child = new HashMap<String, String>();
									if (childNodeEntry.getValue() != null){
										child.put(childNodeEntry.getKey(), childNodeEntry.getValue().asText());
										availableMapsList.add(child);
									}
								}
								availableMaps.put(parentNodeEntry.getKey(), availableMapsList);
							}
						}
					}
				}
			}
		}catch (Exception e) {
			throw new JRRuntimeException(e);
		}finally{
			// Closing the Scanner also closes the stream it reads from.
			if (scanner != null){
				scanner.close();
			}
		}
		return availableMaps;
	}
	
	/**
	 * Returns the first category whose list holds a map keyed by exactly this name. It returns
	 * null for a blank name, a null or empty map, or no match. Categories are visited in the key
	 * order of the given map. With the HashMap from getAvailableMaps, a name listed under two
	 * categories may resolve to either one.
	 */
	public static String getMapCategory(String name, Map<String, List<Map<String, String>>> mapCategories){
		if (mapCategories != null && !mapCategories.isEmpty() && name != null && !name.trim().isEmpty()){
			for(String category: mapCategories.keySet()){
				List<Map<String, String>> contriesList = mapCategories.get(category);
				if (contriesList != null && !contriesList.isEmpty()){
					for (Map<String, String> countryMap: contriesList){
						if (countryMap != null && countryMap.containsKey(name)){
							return category;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Try to retrieve the index.js file from one of the of the predefined locations. Firstly, from the baseUrl or from the baseFolder, if the baseUrl property returned an exception.
	 * Throw an exception if the index.js file cannot be resolved. 
	 * @param jasperReportsContext
	 * @return Map containing the location as the key and the accessible inputStream
	 */
	public static Map<String, InputStream> getMapCollectionInputStreamFromLocation(JasperReportsContext jasperReportsContext) {
		InputStream is = null;
		Map<String, InputStream> mapCollection = null;
		RepositoryUtil repositoryUtil = RepositoryUtil.getInstance(jasperReportsContext);

		try{
			// Any exception in the URL attempt, including the one raised when the URL property is
			// unset, passes control to the path attempt. A trailing '/' is added when it is
			// missing, so "maps" becomes "maps/index.js". The returned single-entry map is keyed
			// by that adjusted base.
			String baseUrl = getMapCollectionBaseUrl(jasperReportsContext);
			if (!baseUrl.endsWith("/")){
				baseUrl = baseUrl + "/";
			}
			is = repositoryUtil.getInputStreamFromLocation(baseUrl + "index.js");
			mapCollection = new HashMap<String, InputStream>();
			mapCollection.put(baseUrl, is);
			return mapCollection;
		}catch(Exception e){
			String basePath = getMapCollectionBasePath(jasperReportsContext);
			// With no base path configured, the exception from the URL attempt is the one wrapped
			// and thrown.
			if (basePath == null) throw new JRRuntimeException(e);
			if (!basePath.endsWith("/")){
				basePath = basePath + "/";
			}
			try{
				is = repositoryUtil.getInputStreamFromLocation(basePath + "index.js");
				mapCollection = new HashMap<String, InputStream>();
				mapCollection.put(basePath, is);
				return mapCollection;
			}catch(Exception ex){
				throw new JRRuntimeException(ex);
			}
		}
	}
	
	/**
	 * Turns string values into typed values. Exactly "true" or "false" becomes a Boolean. A string
	 * accepted by isNumeric becomes a Double if it has a dot or an f/F/d/D suffix, a Long if it
	 * ends in l/L, and otherwise an Integer. Other strings and non-strings are returned unchanged.
	 * Examples: "2.5" gives 2.5, "3f" gives 3.0, "7L" gives 7L, "12" gives 12, and "TRUE" stays a
	 * String.
	 */
	public static Object getConvertedPropertyValue(Object objValue){
		if (objValue instanceof String){
			String value = (String)objValue;
			if ("true".equals(value)) {
				return Boolean.TRUE;
			}
			if("false".equals(value)){
				return Boolean.FALSE;
			}
			if (HighChartsUtils.isNumeric(value)){
				if (value.indexOf('.') >= 0 || 
					value.indexOf('f') >= 0 || value.indexOf('F') >= 0 ||
					value.indexOf('d') >= 0 || value.indexOf('D') >= 0 ){
					return Double.parseDouble(value);
				}else if (value.indexOf('l') >= 0 || value.indexOf('L') >= 0 ){
					// the long type suffix is the last character and is not accepted by Long.parseLong
					return Long.parseLong(value.substring(0, value.length() - 1));
				}else{
					return Integer.parseInt(value);
				}
			}
		}
		return objValue;
	}
	
	/**
	 * Test if a string is numeric, can have a following character type specification such as d,D,f or F for double or l,L for long types
	 * @param value
	 * @return 
	 */
	public static boolean isNumeric(String value){
		// Matches "12", "-3.5" and "+7L"; "1e5", ".5" and "1." do not match, because digits are
		// required before and after any dot.
		return value.matches("[-|+]?\\d+(\\.\\d+)?[d|D|f|F|l|L]?");
	}
	
	/**
	 * Returns the context path of the request found in the exporter context, or null when none is
	 * found.
	 */
	private static String doGetRequestContextPath(JRExporterContext exporterContext)
	{
		HttpServletRequest request = getRequest(exporterContext);
		if (request == null)
		{
			return null;
		}
		
		return request.getContextPath();
	}
	
	/**
	 * Returns the first HttpServletRequest among the exporter context values. Only if none is
	 * there does it search the export parameters; if neither holds one, it returns null.
	 */
	private static HttpServletRequest getRequest(JRExporterContext exporterContext)
	{
		HttpServletRequest request = null;
		Map<String, Object> values = exporterContext.getValues();
		if (values != null)
		{
			for (Iterator<?> it = values.values().iterator(); it.hasNext();)
			{
				Object value = it.next();
				if (value instanceof HttpServletRequest)
				{
					request = (HttpServletRequest) value;
					break;
				}
			}
		}
		
		if (request == null)
		{
			Map<JRExporterParameter, Object> params = exporterContext.getExportParameters();
			if (params != null)
			{
				for (Iterator<?> it = params.values().iterator(); it.hasNext();)
				{
					Object param = it.next();
					if (param instanceof HttpServletRequest)
					{
						request = (HttpServletRequest) param;
						break;
					}
				}
			}
		}
		
		return request;
	}
}
