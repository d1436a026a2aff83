/*
 * Holds one evaluated win/loss entry: a result character and whether it was scoreless.
 */
package com.brirenex.jasperreports.fusion.widgets;

public class SparkWinLossDataItem
{
	
	public static final char RESULT_WIN = 'W';
	public static final char RESULT_LOSS = 'L';
	public static final char RESULT_DRAW = 'D';
	
	private final char result;
	private final boolean scoreless;

	/**
	 * The result is stored as given; nothing here checks it against the three constants.
	 */
	public SparkWinLossDataItem(char result, boolean scoreless)
	{
		this.result = result;
		this.scoreless = scoreless;
	}

	public char getResult()
	{
		return result;
	}

	public boolean isScoreless()
	{
		return scoreless;
	}
}
