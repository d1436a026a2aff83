/*
 * Builds a ScriptResource for a script name from properties of the form name + suffix, returning
 * null when name$path is not defined. When name$requirejs is true, it builds a
 * RequirejsScriptResource carrying the module name, classpath flag, shim exports, shim
 * dependencies and module mappings. Otherwise it builds a DefaultScriptResource. Both kinds take
 * the path as their location and take the compilable flag only when that property is present.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.export.JRExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resolves scripts by checking if there are properties of the form 
 * <key>$path=<script location> defined. 
 *
 */
public class PropertiesScriptResourceResolver implements ScriptResourceResolver 
{
	private static final Log log = LogFactory.getLog(PropertiesScriptResourceResolver.class);
	
	public static final String PROPERTY_SUFFIX_PATH = "$path";
	public static final String PROPERTY_SUFFIX_COMPILABLE = "$compilable";

	public static final String PROPERTY_REQUIREJS_RESOURCE = "$requirejs";
	public static final String PROPERTY_CLASSPATH_RESOURCE = "$classpathresource";
	public static final String PROPERTY_SUFFIX_MODULE_NAME = "$module";
	public static final String PROPERTY_SUFFIX_SHIM_EXPORTS = "$shimexports";
	public static final String PROPERTY_SUFFIX_SHIM_DEPS = "$shimdeps";
	public static final String PROPERTY_SUFFIX_MAP_PREFIX = "$map.prefix$";
	public static final String PROPERTY_SUFFIX_MAP_MODULE = "$map.module$";

	@Override
	public ScriptResource resolveScript(JRExporterContext exporterContext, String name) 
	{
		
		if (log.isDebugEnabled())
		{
			log.debug("resolving script with name: " + name);
		}

		JRPropertiesUtil properties = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext());

		// For the name "highcharts" this reads the property "highcharts$path".
		String propertyPath = name + PROPERTY_SUFFIX_PATH;
		String path = properties.getProperty(propertyPath);
		
		if (path == null)
		{
			return null;
		}
		
		DefaultScriptResource scriptResource;

		if (log.isDebugEnabled())
		{
			log.debug("property " + name+PROPERTY_REQUIREJS_RESOURCE + " = " + properties.getProperty(name + PROPERTY_REQUIREJS_RESOURCE));
		}
		
		// Defaults to false, so a missing or non-true value yields a plain DefaultScriptResource.
		boolean isRequirejsResource = properties.getBooleanProperty(name + PROPERTY_REQUIREJS_RESOURCE, false);
		if (isRequirejsResource)
		{
			if (log.isDebugEnabled())
			{
				log.debug("script is an AMD module with path: " + path);
			}

			RequirejsScriptResource requireResource = new RequirejsScriptResource();

			String moduleName = properties.getProperty(name+PROPERTY_SUFFIX_MODULE_NAME);
			if (moduleName != null)
			{
				requireResource.setModuleName(moduleName);
			}
			
			requireResource.setClasspathResource(properties.getBooleanProperty(name+PROPERTY_CLASSPATH_RESOURCE, false));
			
			String shimExports = properties.getProperty(name+PROPERTY_SUFFIX_SHIM_EXPORTS);
			if (shimExports != null)
			{
				requireResource.setShimExports(shimExports);
			}
			
			// Every property whose name starts with name$shimdeps adds its value as one
			// dependency. When none exist, shim deps stay unset rather than set to an empty list.
			List<JRPropertiesUtil.PropertySuffix> shimDepsSuffixes = properties.getProperties(name+PROPERTY_SUFFIX_SHIM_DEPS);
			if (shimDepsSuffixes != null && shimDepsSuffixes.size() > 0)
			{
				List<String> deps = new ArrayList<String>();
				for (JRPropertiesUtil.PropertySuffix suffix : shimDepsSuffixes)
				{
					deps.add(suffix.getValue());
				}
				requireResource.setShimDeps(deps);
			}
			
			// Each name$map.prefix$<s> is paired with name$map.module$<s> through the same suffix
			// s. For example, x$map.prefix$1=jquery together with x$map.module$1=jq-private gives
			// one mapping, and a prefix without a matching module is dropped.
			List<JRPropertiesUtil.PropertySuffix> mapSuffixes = properties.getProperties(name+PROPERTY_SUFFIX_MAP_PREFIX);
			if (mapSuffixes != null && mapSuffixes.size() > 0)
			{
				List<RequirejsModuleMap> mappings = new ArrayList<RequirejsModuleMap>();
				for (JRPropertiesUtil.PropertySuffix propertySuffix : mapSuffixes)
				{
					String suffix = propertySuffix.getSuffix();
					String mappingModule = properties.getProperty(name+PROPERTY_SUFFIX_MAP_MODULE+suffix);
					if (mappingModule != null)
					{
						RequirejsModuleMap mapping = new RequirejsModuleMap(propertySuffix.getValue(), mappingModule);
						mappings.add(mapping);
					}
				}
				requireResource.setMappings(mappings);
			}

			scriptResource = requireResource;
		}
		else
		{
			scriptResource = new DefaultScriptResource();
		}
		
		scriptResource.setResourceLocation(path);

		String propertyCompilable = name + PROPERTY_SUFFIX_COMPILABLE;
		String compilableProperty = properties.getProperty(propertyCompilable);

		// Without the property, the resource keeps the default compilable value of its class.
		if (compilableProperty != null)
		{
			scriptResource.setCompilable(JRPropertiesUtil.asBoolean(compilableProperty));
		}

		return scriptResource;
	}

}
