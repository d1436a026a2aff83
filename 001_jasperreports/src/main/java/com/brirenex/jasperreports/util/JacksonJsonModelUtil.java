/*
 * Wraps a Jackson ObjectMapper with helpers that write values into object nodes along
 * dot-separated paths, append to arrays created on first use, and recognize strings that look like
 * JavaScript function source. getInstance reads two context properties: whether function values
 * are allowed, and an optional regex that replaces the default detection pattern. The path helpers
 * walk or create intermediate objects, then hand the last segment to setProperty or addToArray,
 * which dispatch on the value's runtime type. The static helper merges one script resource's
 * paths, shim and map entries into a RequireJS config object.
 */
package com.brirenex.jasperreports.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.brirenex.jasperreports.highcharts.charts.render.RequirejsModuleMap;
import com.brirenex.jasperreports.highcharts.charts.render.RequirejsScriptResource;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings({"UnusedDeclaration"})
public class JacksonJsonModelUtil
{
	
	private static final Log log = LogFactory.getLog(JacksonJsonModelUtil.class);
	
    // Matches text that may start with whitespace or opening parentheses and then continues with
    // "function", optional whitespace and "(". (?s) lets the rest span line breaks. "(function (x)
    // {\n return x; })" matches; "functional(x)" does not.
    protected static final Pattern DEFAULT_FUNCTION_COMPILED_PATTERN =
        Pattern.compile("(?s)[\\s\\(]*function\\s*\\(.*");

	private boolean functionPropertiesAllowed;

	private Pattern functionPropertyPattern;
	
	private ObjectMapper objectMapper;

	
	public static JacksonJsonModelUtil getInstance(JasperReportsContext jasperReportsContext)
	{
		JRPropertiesUtil properties = JRPropertiesUtil.getInstance(jasperReportsContext);
		boolean functionsPropertiesAllowed = properties.getBooleanProperty("com.brirenex.jasperreports.highcharts.function.properties.allowed");
		String functionPattern = properties.getProperty("com.brirenex.jasperreports.highcharts.function.property.pattern");
		Pattern functionCompiledPattern;
		if (functionPattern == null)
		{
			functionCompiledPattern = DEFAULT_FUNCTION_COMPILED_PATTERN;
		}
		else
		{
			// A configured pattern replaces the default completely; an invalid regex makes
			// Pattern.compile throw PatternSyntaxException here.
			functionCompiledPattern = Pattern.compile(functionPattern);
		}
		return new JacksonJsonModelUtil(functionsPropertiesAllowed, functionCompiledPattern);
	}
	
	protected JacksonJsonModelUtil(boolean functionsPropertiesAllowed, Pattern functionPropertyPattern)
	{
		this.functionPropertiesAllowed = functionsPropertiesAllowed;
		this.functionPropertyPattern = functionPropertyPattern;
		objectMapper = new ObjectMapper();
	}
	
	public boolean areFunctionPropertiesAllowed()
	{
		return functionPropertiesAllowed;
	}
	
	public ObjectNode createObjectNode()
	{
		return objectMapper.createObjectNode();
	}
	
	public ArrayNode createArrayNode()
	{
		return objectMapper.createArrayNode();
	}
	
	public void addToArrayWithPath(ObjectNode root, String path, Object value) throws JRException
	{
		// A null or blank path adds nothing and raises no error.
		if (path == null || path.trim().length() <= 0) return;
		String[] tokens = path.split("\\.");
		
		String property;
		ObjectNode objectNode = root;
		if (tokens.length > 1)
		{
			for (int i = 0; i < tokens.length - 1; ++i)
				objectNode = objectNode.with(tokens[i]);
			property = tokens[tokens.length - 1];
		}
		else
		{
			property = tokens[0];
		}

		// The first value creates the array; later values for the same path are appended to it.
		if (objectNode.get(property) == null)
		{
			// add a new array node with a single value
			if (!objectNode.isObject())
			{
				// Only object nodes can be put in other node, just check this here.
				// Fail early.
				throw new JRException("Cannot create array on non-object nodes!");
			}
			ArrayNode anotherArray = objectMapper.createArrayNode();
			addToArray(anotherArray, value);
			objectNode.set(property, anotherArray);
		}
		else if (objectNode.get(property).isArray())
		{
			// add the value to the existing array
			addToArray((ArrayNode) objectNode.get(property), value);
		}
		else
		{
			// An existing non-array value at the path, such as a string, is left alone and
			// reported as an error.
			throw new JRException("Cannot add to non-array node!");
		}
	}

	/**
	 * Builds a new object from the given properties and values and adds it to the array
	 * at the given path, creating the array if it does not exist yet.
	 * 
	 * @param root The root object node. The path property defined below is relative to this object.
	 * @param arrayPath The "dot" path to the array node, relative to root.
	 * @param objectProperties The property names of an object that will be added to the array.
	 * @param objectValues The corresponding property values of the object that will be added to the array.
	 * @throws JRException
	 */
	public void addToArrayWithPath(ObjectNode root, String arrayPath, String[] objectProperties,
			Object[] objectValues) throws JRException
	{
		// Null arrays, arrays of different lengths or empty arrays leave root unchanged.
		if (objectProperties == null || objectValues == null || objectProperties.length != objectValues.length
				|| objectProperties.length <= 0) return;
		
		// Create a new object node to be added to the array from scratch.
		ObjectNode objectNode = objectMapper.createObjectNode();
		for (int i = 0; i < objectProperties.length; i++)
		{
			setProperty(objectNode, objectProperties[i], objectValues[i]);
		}
		// Add the newly created object to the array node.
		addToArrayWithPath(root, arrayPath, objectNode);
	}

	public void addToArray(ArrayNode arrayNode, Object value)
	{
		// A null value throws NullPointerException here. Types not listed, such as Short or Date,
		// are skipped without error.
		Class<?> valueClass = value.getClass();
		if (String.class.isAssignableFrom(valueClass)) arrayNode.add((String) value);
		else if (Boolean.class.isAssignableFrom(valueClass)) arrayNode.add((Boolean) value);
		else if (Integer.class.isAssignableFrom(valueClass)) arrayNode.add((Integer) value);
		else if (Long.class.isAssignableFrom(valueClass)) arrayNode.add((Long) value);
		else if (Double.class.isAssignableFrom(valueClass)) arrayNode.add((Double) value);
		else if (Float.class.isAssignableFrom(valueClass)) arrayNode.add((Float) value);
		else if (BigDecimal.class.isAssignableFrom(valueClass)) arrayNode.add((BigDecimal) value);
		else if (JsonNode.class.isAssignableFrom(valueClass)) arrayNode.add((JsonNode) value);
		else if (BigDecimal.class.isAssignableFrom(valueClass)) arrayNode.add((BigDecimal)value);
	}
	
	public void setValueWithPath(ObjectNode objectNode, String path, Object value)
	{
		if (path == null || path.trim().length() <= 0) return;
		String[] tokens = path.split("\\.");
		String property;
		if (tokens.length > 1)
		{
			for (int i = 0; i < tokens.length - 1; ++i)
				objectNode = objectNode.with(tokens[i]);
			property = tokens[tokens.length - 1];
		}
		else
		{
			property = tokens[0];
		}
		setProperty(objectNode, property, value);
	}
	
	public void setProperty(ObjectNode objectNode, String propertyName, Object value)
	{
		if (value == null)
		{
			// A null value becomes an explicit JSON null, not a missing key.
			objectNode.putNull(propertyName);
			return;
		}
		
		Class<?> valueClass = value.getClass();
		// Any earlier value under the same name is replaced. A JsonNode value is attached as
		// given, not copied.
		if (String.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (String) value);
		else if (Boolean.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (Boolean) value);
		else if (Integer.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (Integer) value);
		else if (Long.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (Long) value);
		else if (Double.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (Double) value);
		else if (Float.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (Float) value);
		else if (BigDecimal.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (BigDecimal) value);
		else if (JsonNode.class.isAssignableFrom(valueClass)) objectNode.set(propertyName, (JsonNode) value);
		else if (BigDecimal.class.isAssignableFrom(valueClass)) objectNode.put(propertyName, (BigDecimal) value);
	}
	
	public boolean isFunction(Object value)
	{
		if (value instanceof String)
		{
			String stringValue = (String) value;
			// matches needs the whole string to fit the pattern, so a function embedded inside
			// other text is not detected.
			return functionPropertyPattern.matcher(stringValue).matches();
		}
		return false;
	}
	
	public static void setRequirejsConfigForResource(ObjectNode reqjsConfig,
			JacksonJsonModelUtil jsonModelUtil, RequirejsScriptResource requirejsScriptResource,
			String moduleLocation)
	{
		String moduleName = requirejsScriptResource.getModuleName();
		// Resources without a module name add nothing to the config.
		if (moduleName == null || (moduleName != null && moduleName.length() == 0)) return;
		
		// Sections of the config are created on first use and shared by every resource merged into
		// the same object.
		ObjectNode pathsNode = (ObjectNode) reqjsConfig.get("paths");
		if (pathsNode == null)
		{
			pathsNode = jsonModelUtil.createObjectNode();
			jsonModelUtil.setProperty(reqjsConfig, "paths", pathsNode);
		}
		// A second resource with the same module name overwrites the earlier path.
		jsonModelUtil.setProperty(pathsNode, moduleName, moduleLocation);
		
		ObjectNode shimNode = (ObjectNode) reqjsConfig.get("shim");
		ObjectNode moduleShim = null;
		// The shim section is created even when this resource has no shim data, so the config ends
		// up with at least "shim": {}.
		if (shimNode == null)
		{
			shimNode = jsonModelUtil.createObjectNode();
			jsonModelUtil.setProperty(reqjsConfig, "shim", shimNode);
		}
		String shimExports = requirejsScriptResource.getShimExports();
		if (shimExports != null && shimExports.length() > 0)
		{
			// A new shim object replaces any earlier shim for this module name.
			moduleShim = jsonModelUtil.createObjectNode();
			jsonModelUtil.setProperty(moduleShim, "exports", shimExports);
			jsonModelUtil.setProperty(shimNode, moduleName, moduleShim);
		}
		if (requirejsScriptResource.getShimDeps() != null && requirejsScriptResource.getShimDeps().size() > 0)
		{
			// When exports were set above, deps go into the same shim object; otherwise a new one
			// is stored for the module.
			if (moduleShim == null)
			{
				moduleShim = jsonModelUtil.createObjectNode();
				jsonModelUtil.setProperty(shimNode, moduleName, moduleShim);
			}
			ArrayNode shimDeps = jsonModelUtil.createArrayNode();
			jsonModelUtil.setProperty(moduleShim, "deps", shimDeps);
			for (String shim : requirejsScriptResource.getShimDeps())
			{
				jsonModelUtil.addToArray(shimDeps, shim);
			}
		}
		
		List<RequirejsModuleMap> mappings = requirejsScriptResource.getMappings();
		if (mappings != null && !mappings.isEmpty())
		{
			ObjectNode mapNode = (ObjectNode) reqjsConfig.get("map");
			if (mapNode == null)
			{
				mapNode = jsonModelUtil.createObjectNode();
				jsonModelUtil.setProperty(reqjsConfig, "map", mapNode);
			}
			
			for (RequirejsModuleMap mapping : mappings)
			{
				String prefix = mapping.getPrefix();
				String mappingModule = mapping.getModule();
				
				// Each mapping points one module name, under the prefix, to this resource. Prefix
				// "*" with module "x" for resource "y" gives map["*"]["x"] = "y".
				ObjectNode prefixNode = (ObjectNode) mapNode.get(prefix);
				if (prefixNode == null)
				{
					prefixNode = jsonModelUtil.createObjectNode();
					jsonModelUtil.setProperty(mapNode, prefix, prefixNode);
				}
				jsonModelUtil.setProperty(prefixNode, mappingModule, moduleName);
			}
		}
	}

}
