/*
 * Turns a Boolean result into a win/loss code: true gives 'W' and false gives 'L'.
 */
package com.brirenex.jasperreports.fusion.widgets;

public class BooleanWinLossResultInterpreter
		implements WinLossResultInterpreter
{

	@Override
	public boolean supportsValue(Object resultValue)
	{
		return resultValue instanceof Boolean;
	}

	@Override
	public char interpretResult(Object resultValue)
	{
		boolean val = (Boolean) resultValue;
		return val ? 'W' : 'L';
	}

}
