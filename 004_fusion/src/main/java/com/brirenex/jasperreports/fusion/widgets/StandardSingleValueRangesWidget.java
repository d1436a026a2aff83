/*
 * Adds a list of color ranges to the single-value widget. The default constructor starts with an
 * empty list, the copying constructor compiles the source widget's ranges through FusionUtils, and
 * add and remove fire collection events through the inherited event support. Clone deep-copies the
 * ranges after the parent's clone.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRange;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardSingleValueRangesWidget extends StandardSingleValueWidget implements SingleValueRangesWidget
{

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_COLOR_RANGES = "colorRanges";

	private List<ColorRange> colorRanges;

	public StandardSingleValueRangesWidget()
	{
		colorRanges = new ArrayList<ColorRange>();
	}
	
	public StandardSingleValueRangesWidget(SingleValueRangesWidget widget, JRBaseObjectFactory factory)
	{
		super(widget, factory);
		
		colorRanges = FusionUtils.getCompiledColorRanges(widget.getColorRanges(), factory);
	}
	
	public List<ColorRange> getColorRanges() 
	{
		return colorRanges;
	}

	public void addColorRange(ColorRange range) 
	{
		colorRanges.add(range);
		// The event carries the new last index, e.g. 0 for the first range added.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_COLOR_RANGES, range, colorRanges.size() - 1);
	}

	public void removeColorRange(ColorRange range) 
	{
		// Removes only the first equal range; an absent range changes nothing and fires no event.
		int idx = colorRanges.indexOf(range);
		if(idx >=0 )
		{
			colorRanges.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_COLOR_RANGES, range, idx);
		}
	}

	@Override
	public Object clone()
	{
		// Replacing the list after the parent's clone keeps the copy from sharing ranges with the
		// original.
		StandardSingleValueRangesWidget clone = (StandardSingleValueRangesWidget) super.clone();
		clone.colorRanges = JRCloneUtils.cloneList(colorRanges);
		return clone;
	}
}
