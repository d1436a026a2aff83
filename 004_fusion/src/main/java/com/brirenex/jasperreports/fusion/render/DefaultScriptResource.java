/*
 * Holds one resource location string, set through the setter and returned unchanged through the
 * ScriptResource interface.
 */
package com.brirenex.jasperreports.fusion.render;

/**
 * Default resource location implementation
 *
 */
public class DefaultScriptResource implements ScriptResource {
	
	private String resourceLocation;

	@Override
	public String getResourceLocation() {
		return resourceLocation;
	}

	public void setResourceLocation(String resourceLocation) {
		this.resourceLocation = resourceLocation;
	}

}
