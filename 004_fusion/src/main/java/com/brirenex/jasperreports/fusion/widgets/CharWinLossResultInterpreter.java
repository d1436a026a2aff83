/*
 * Accepts Character results that are 'W', 'L' or 'D' in either case, and returns them upper-cased,
 * so 'd' becomes 'D'.
 */
package com.brirenex.jasperreports.fusion.widgets;

public class CharWinLossResultInterpreter
		implements WinLossResultInterpreter
{

	@Override
	public boolean supportsValue(Object result)
	{
		if (!(result instanceof Character)) {
			return false;
		}
		
		char val = Character.toUpperCase((Character) result);
		return val == 'W' || val == 'L'|| val == 'D';
	}

	@Override
	public char interpretResult(Object result)
	{
		// Expects supportsValue to have returned true; a value that isn't a Character fails the
		// cast.
		return Character.toUpperCase((Character) result);
	}
}
