package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.JRElementDataset;

/**
 * Marker interface.
 */
public interface WidgetDataset extends JRElementDataset
{
	
}
