/*
 * Describes a linear gauge widget on top of the shared widget component: an optional values
 * dataset, color ranges, pointers and trend points. The default constructor starts with empty
 * lists that are edited through add and remove methods, each firing a collection event with the
 * element's index. The copying constructor compiles every part through the factory, turning each
 * pointer and trend point into its standard class, and clone deep-copies all four parts after the
 * parent's clone.
 */
package com.brirenex.jasperreports.fusion.widgets;

import com.brirenex.jasperreports.fusion.ColorRange;
import com.brirenex.jasperreports.fusion.FusionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardLinearGauge extends AbstractWidgetComponent implements LinearGauge, Serializable, JRChangeEventsSupport
{

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_VALUES_DATASET = "valuesDataset";
	public static final String PROPERTY_COLOR_RANGES = "colorRanges";
	public static final String PROPERTY_POINTERS = "pointers";
	public static final String PROPERTY_TREND_POINTS = "trendPoints";
	
	/**
	 * Null unless set, or copied from a gauge that has one; callers of getValuesDataset must allow
	 * for null.
	 */
	private WidgetDataset valuesDataset;

	private List<ColorRange> colorRanges;
	
	private List<LinearPointer> pointers;
	
	private List<TrendPoint> trendPoints;

	public StandardLinearGauge()
	{
		colorRanges = new ArrayList<ColorRange>();
		pointers = new ArrayList<LinearPointer>();
		trendPoints = new ArrayList<TrendPoint>();
	}
	
	public StandardLinearGauge(LinearGauge gauge, JRBaseObjectFactory factory)
	{
		super(gauge, factory);
		
		// Only a present dataset is wrapped in a CompiledWidgetDataset; otherwise the field stays
		// null.
		if (gauge.getValuesDataset() != null)
		{
			valuesDataset = new CompiledWidgetDataset(gauge.getValuesDataset(), factory);
		}
		
		colorRanges = FusionUtils.getCompiledColorRanges(gauge.getColorRanges(), factory);
		
		// Pointers are rebuilt one by one as StandardLinearPointer objects, keeping the source
		// order, so index positions match the design.
		List<LinearPointer> gaugePointers = gauge.getPointers();
		pointers = new ArrayList<LinearPointer>(gaugePointers.size());
		for (LinearPointer pointer : gaugePointers) 
		{
			LinearPointer compiledPointer = new StandardLinearPointer(pointer, factory);
			pointers.add(compiledPointer);
		}
		
		List<TrendPoint> gaugeTrendPoints = gauge.getTrendPoints();
		trendPoints = new ArrayList<TrendPoint>(gaugeTrendPoints.size());
		for (TrendPoint trendPoint : gaugeTrendPoints) 
		{
			// Each trend point becomes a StandardTrendPoint built through the same factory.
			TrendPoint compiledTrendPoint = new StandardTrendPoint(trendPoint, factory);
			trendPoints.add(compiledTrendPoint);
		}
	}
	
	public List<ColorRange> getColorRanges() 
	{
		return colorRanges;
	}

	public void addColorRange(ColorRange range) 
	{
		colorRanges.add(range);
		// The event index is size minus one, e.g. 1 after a second range is added.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_COLOR_RANGES, range, colorRanges.size() - 1);
	}

	public void removeColorRange(ColorRange range) 
	{
		// Removes only the first range equal to the argument; when there is none, the list and
		// listeners are left untouched.
		int idx = colorRanges.indexOf(range);
		if(idx >=0 )
		{
			colorRanges.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_COLOR_RANGES, range, idx);
		}
	}

	public List<LinearPointer> getPointers() 
	{
		return pointers;
	}

	public void addPointer(LinearPointer pointer) 
	{
		pointers.add(pointer);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_POINTERS, pointer, pointers.size() - 1);
	}

	public void removePointer(LinearPointer pointer) 
	{
		// Same rule as for ranges: only the first equal pointer is removed, and its former index
		// goes into the event.
		int idx = pointers.indexOf(pointer);
		if(idx >=0 )
		{
			pointers.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_POINTERS, pointer, idx);
		}
	}

	public List<TrendPoint> getTrendPoints() 
	{
		return trendPoints;
	}

	public void addTrendPoint(TrendPoint trendPoint) 
	{
		trendPoints.add(trendPoint);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_TREND_POINTS, trendPoint, trendPoints.size() - 1);
	}

	public void removeTrendPoint(TrendPoint trendPoint) 
	{
		int idx = trendPoints.indexOf(trendPoint);
		if(idx >=0 )
		{
			trendPoints.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_TREND_POINTS, trendPoint, idx);
		}
	}
	
	@Override
	public Object clone()
	{
		// Each list is replaced after the parent's clone, so changes to the copy's lists do not
		// reach the original.
		StandardLinearGauge clone = (StandardLinearGauge) super.clone();
		clone.valuesDataset = JRCloneUtils.nullSafeClone(valuesDataset);
		clone.colorRanges = JRCloneUtils.cloneList(colorRanges);
		clone.pointers = JRCloneUtils.cloneList(pointers);
		clone.trendPoints = JRCloneUtils.cloneList(trendPoints);
		return clone;
	}

	@Override
	public WidgetDataset getValuesDataset() 
	{
		return valuesDataset;
	}

	public void setValuesDataset(WidgetDataset valuesDataset) 
	{
		Object old = this.valuesDataset;
		this.valuesDataset = valuesDataset;
		// Fires with the previous and new dataset so listeners can react to the swap.
		getEventSupport().firePropertyChange(PROPERTY_VALUES_DATASET, old, this.valuesDataset);
	}

}
