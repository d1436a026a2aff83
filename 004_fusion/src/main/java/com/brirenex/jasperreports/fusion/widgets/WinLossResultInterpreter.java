/*
 * Maps a raw value to a single win/loss result character. supportsValue tells whether
 * interpretResult can handle the value.
 */
package com.brirenex.jasperreports.fusion.widgets;

public interface WinLossResultInterpreter
{
	
	boolean supportsValue(Object value);
	
	char interpretResult(Object value);
	
}
