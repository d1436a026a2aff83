/*
 * Defines a win/loss spark chart widget backed by a win/loss dataset.
 */
package com.brirenex.jasperreports.fusion.widgets;

public interface SparkWinLossChart extends WidgetComponent
{

	SparkWinLossDataset getDataset();

}
