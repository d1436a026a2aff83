/*
 * Describes a script resource loaded as a RequireJS module, extending the default resource with a
 * module name, shim exports and dependencies, module mappings, and a flag telling whether the
 * resource comes from the classpath. The fields are plain properties filled through setters, and
 * nothing here checks them or ties them together.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import java.util.List;

/**
 * Contains information about a RequireJS JS resource.
 */
public class RequirejsScriptResource extends DefaultScriptResource {

	private boolean classpathResource;
	private String moduleName;
	private String shimExports;
	private List<String> shimDeps;
	private List<RequirejsModuleMap> mappings;

	/**
	 * New instances start compilable and not on the classpath, and callers change either through
	 * the setters.
	 */
	public RequirejsScriptResource() {
		setCompilable(true);
		classpathResource = false;
	}

	public boolean isClasspathResource() {
		return classpathResource;
	}

	public void setClasspathResource(boolean classpathResource) {
		this.classpathResource = classpathResource;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getShimExports() {
		return shimExports;
	}

	public void setShimExports(String shimExports) {
		this.shimExports = shimExports;
	}

	public List<String> getShimDeps() {
		return shimDeps;
	}

	public void setShimDeps(List<String> shimDeps) {
		this.shimDeps = shimDeps;
	}

	public List<RequirejsModuleMap> getMappings() {
		return mappings;
	}

	public void setMappings(List<RequirejsModuleMap> mappings) {
		this.mappings = mappings;
	}

}
