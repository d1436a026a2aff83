package com.brirenex.jasperreports.fusion.render;

/**
 * Location of a script resource, as resolved by a {@link ScriptResourceResolver}.
 */
public interface ScriptResource {

	
	/**
	 * The location this resource gives for its script.
	 */
	String getResourceLocation();
	
	
}
