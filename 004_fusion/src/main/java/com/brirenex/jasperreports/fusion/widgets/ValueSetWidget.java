/*
 * A widget whose data comes from a single ValueSetDataset.
 */
package com.brirenex.jasperreports.fusion.widgets;

public interface ValueSetWidget extends WidgetComponent
{

	ValueSetDataset getDataset();
	
}
