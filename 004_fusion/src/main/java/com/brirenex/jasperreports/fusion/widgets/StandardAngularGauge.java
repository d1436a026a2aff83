/*
 * Describes an angular gauge widget on top of the shared widget component: an optional values
 * dataset, color ranges, dials and trend points. The default constructor starts with empty lists
 * for editing, and each add or remove fires a collection event carrying the element's index
 * through the event support of the parent class. The copying constructor compiles every part
 * through the factory, and clone deep-copies all four parts after the parent's clone.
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

public class StandardAngularGauge extends AbstractWidgetComponent implements AngularGauge, Serializable, JRChangeEventsSupport
{

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_VALUES_DATASET = "valuesDataset";
	public static final String PROPERTY_COLOR_RANGES = "colorRanges";
	public static final String PROPERTY_DIALS = "dials";
	public static final String PROPERTY_TREND_POINTS = "trendPoints";
	
	/**
	 * Null unless set, or copied from a gauge that has one, so getValuesDataset can return null.
	 */
	private WidgetDataset valuesDataset;

	private List<ColorRange> colorRanges;
	
	private List<AngularDial> dials;
	
	private List<TrendPoint> trendPoints;

	public StandardAngularGauge()
	{
		colorRanges = new ArrayList<ColorRange>();
		dials = new ArrayList<AngularDial>();
		trendPoints = new ArrayList<TrendPoint>();
	}
	
	public StandardAngularGauge(AngularGauge gauge, JRBaseObjectFactory factory)
	{
		super(gauge, factory);
		
		// A missing dataset stays null instead of being wrapped.
		if (gauge.getValuesDataset() != null)
		{
			valuesDataset = new CompiledWidgetDataset(gauge.getValuesDataset(), factory);
		}
		
		colorRanges = FusionUtils.getCompiledColorRanges(gauge.getColorRanges(), factory);
		
		// Each dial is rebuilt as a StandardAngularDial whatever its source class, keeping the
		// source order.
		List<AngularDial> gaugeDials = gauge.getDials();
		dials = new ArrayList<AngularDial>(gaugeDials.size());
		for (AngularDial dial : gaugeDials) 
		{
			AngularDial compiledDial = new StandardAngularDial(dial, factory);
			dials.add(compiledDial);
		}
		
		List<TrendPoint> gaugeTrendPoints = gauge.getTrendPoints();
		trendPoints = new ArrayList<TrendPoint>(gaugeTrendPoints.size());
		for (TrendPoint trendPoint : gaugeTrendPoints) 
		{
			// Trend points are likewise rebuilt as StandardTrendPoint copies in the source order.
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
		// The reported index is the new last position, e.g. 0 for the first range added.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_COLOR_RANGES, range, colorRanges.size() - 1);
	}

	public void removeColorRange(ColorRange range) 
	{
		// indexOf uses equals, so only the first matching range is removed; a missing range fires
		// no event.
		int idx = colorRanges.indexOf(range);
		if(idx >=0 )
		{
			colorRanges.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_COLOR_RANGES, range, idx);
		}
	}

	public List<AngularDial> getDials() 
	{
		return dials;
	}

	public void addDial(AngularDial dial) 
	{
		dials.add(dial);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_DIALS, dial, dials.size() - 1);
	}

	public void removeDial(AngularDial dial) 
	{
		int idx = dials.indexOf(dial);
		if(idx >=0 )
		{
			dials.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_DIALS, dial, idx);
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
		// The parent's clone runs first; the lists are then replaced so the copy shares no list
		// with the original.
		StandardAngularGauge clone = (StandardAngularGauge) super.clone();
		clone.valuesDataset = JRCloneUtils.nullSafeClone(valuesDataset);
		clone.colorRanges = JRCloneUtils.cloneList(colorRanges);
		clone.dials = JRCloneUtils.cloneList(dials);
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
		// Both the old and the new dataset go into the event so listeners can see what changed.
		getEventSupport().firePropertyChange(PROPERTY_VALUES_DATASET, old, this.valuesDataset);
	}
}
