/*
 * Describes an element dataset holding the win/loss items whose expressions are evaluated over it.
 */
package com.brirenex.jasperreports.fusion.widgets;

import java.util.List;

import net.sf.jasperreports.engine.JRElementDataset;

public interface SparkWinLossDataset extends JRElementDataset
{

	List<SparkWinLossItem> getWinLossItems();
}
