package com.brirenex.jasperreports.highcharts.charts.render;

/**
 * A RequireJS map entry: for modules under the prefix, the module name is mapped to the resource.
 */
public class RequirejsModuleMap {

	private final String prefix;
	private final String module;

	public RequirejsModuleMap(String prefix, String module) {
		this.prefix = prefix;
		this.module = module;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getModule() {
		return module;
	}

}
