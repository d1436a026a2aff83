/*
 * Reads win/loss results given as strings by their first letter, ignoring case, and accepts only
 * W, L or D.
 */
package com.brirenex.jasperreports.fusion.widgets;

public class StringWinLossResultInterpreter implements WinLossResultInterpreter
{
	@Override
	public boolean supportsValue(Object result)
	{
		if (!(result instanceof String))
		{
			return false;
		}
		
		String val = ((String) result).toUpperCase();
		if (val.length() == 0)
		{
			return false;
		}
		
		char firstChar = val.charAt(0);
		return firstChar == 'W' || firstChar == 'L' || firstChar == 'D';
	}
	
	@Override
	public char interpretResult(Object result)
	{
		// Assumes supportsValue returned true for the same value; for example, "loss" gives 'L'.
		return ((String) result).toUpperCase().charAt(0);
	}
}
