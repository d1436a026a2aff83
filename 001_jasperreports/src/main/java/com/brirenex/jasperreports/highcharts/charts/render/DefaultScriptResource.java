/*
 * Holds a script's resource location and a compilable flag, both set through setters. A null
 * location is treated by ChromeSVGProducer as unresolved, and compilable defaults to true.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

/**
 * A simple implementation of a script resource.
 *
 */
public class DefaultScriptResource implements ScriptResource
{

	private String resourceLocation;
	private boolean compilable = true;
	
	@Override
	public String getResourceLocation()
	{
		return resourceLocation;
	}

	public void setResourceLocation(String resourceLocation)
	{
		this.resourceLocation = resourceLocation;
	}

	@Override
	public boolean isCompilable()
	{
		return compilable;
	}

	public void setCompilable(boolean compilable)
	{
		this.compilable = compilable;
	}

}
