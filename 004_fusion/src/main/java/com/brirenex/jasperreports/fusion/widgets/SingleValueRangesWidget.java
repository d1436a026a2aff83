/*
 * Single-value widget definition that adds color ranges, evaluated by SingleValueRangesFillWidget.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRange;

import java.util.List;

public interface SingleValueRangesWidget extends SingleValueWidget
{
	List<ColorRange> getColorRanges();
}
