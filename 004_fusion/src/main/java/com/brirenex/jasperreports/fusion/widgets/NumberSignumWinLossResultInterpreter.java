/*
 * Maps a Number result to 'L' when negative, 'D' when zero and 'W' otherwise. So -2.5 gives 'L',
 * 0.0 gives 'D', and NaN gives 'W'.
 */
package com.brirenex.jasperreports.fusion.widgets;

public class NumberSignumWinLossResultInterpreter implements WinLossResultInterpreter
{

	@Override
	public boolean supportsValue(Object resultValue)
	{
		return resultValue instanceof Number;
	}

	@Override
	public char interpretResult(Object resultValue)
	{
		double val = ((Number)resultValue).doubleValue();
		
		char result;
		if (val < 0)
		{
			result = 'L';
		}
		else if (val == 0)
		{
			result = 'D';
		}
		else
		{
			result = 'W';
		}
		
		return result;
	}

}
