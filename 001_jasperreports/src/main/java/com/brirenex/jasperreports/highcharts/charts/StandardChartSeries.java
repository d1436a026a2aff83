/*
 * Holds one chart series as a named, visibility-flagged, ordered list of contributors, and reports
 * every change through JRPropertyChangeSupport. The no-argument constructor starts visible with an
 * empty list. The copy constructor converts another ChartSeries, wrapping each contributor through
 * the object factory. clone deep-copies the contributor list and leaves the copy without
 * listeners. Event support is created lazily and is not serialized.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.StandardChartSeriesContributor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.util.JRCloneUtils;

public class StandardChartSeries implements ChartSeries, Serializable, JRChangeEventsSupport {

	private static final long serialVersionUID = 1L;
	
	public static final String PROPERTY_NAME = "name";
	public static final String PROPERTY_VISIBLE = "visible";
	public static final String PROPERTY_CONTRIBUTORS = "contributors";
	
	private String name;
	private boolean visible;
	private List<ChartSeriesContributor> contributors;
	/**
	 * Transient, so a deserialized instance starts without listeners and rebuilds the support on
	 * first use.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	public StandardChartSeries() {
		super();
		this.visible = true;
		this.contributors = new ArrayList<ChartSeriesContributor>();
	}
	
	/**
	 * A null contributor list on the source becomes an empty list, so getContributors never
	 * returns null for instances built here. Each element is rewrapped as a
	 * StandardChartSeriesContributor instead of being shared.
	 */
	public StandardChartSeries(ChartSeries chartSeries, JRBaseObjectFactory baseFactory) {
		this.name = chartSeries.getName();
		this.visible = chartSeries.isVisible();
		List<ChartSeriesContributor> seriesContributors = chartSeries.getContributors();
		this.contributors = new ArrayList<ChartSeriesContributor>(
				seriesContributors == null ? 0 : seriesContributors.size());
		if (seriesContributors != null) {
			for (ChartSeriesContributor seriesContributor : seriesContributors) {
				StandardChartSeriesContributor contributor = new StandardChartSeriesContributor(
						seriesContributor, baseFactory);
				contributors.add(contributor);
			}
		}
	}
	
	public void setName(String name) {
		Object old = this.name;
		this.name = name;
		getEventSupport().firePropertyChange(PROPERTY_NAME, old, this.name);
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setVisible(boolean visible) {
		// The boolean is boxed so it can travel as the old value of the change event.
		Object old = this.visible;
		this.visible = visible;
		getEventSupport().firePropertyChange(PROPERTY_VISIBLE, old, this.visible);
	}
	
	@Override
	public boolean isVisible() {
		return visible;
	}
	
	public void addSeriesContributor(ChartSeriesContributor chartSeriesContributor) {
		contributors.add(chartSeriesContributor);
		// The reported index is the new last position, e.g. 2 after adding to a list of two.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CONTRIBUTORS,
				chartSeriesContributor, contributors.size() - 1);
	}
	
	public void removeSeriesContributor(ChartSeriesContributor chartSeriesContributor) {
		// indexOf relies on equals and removes only the first match. When the contributor is
		// absent the list is untouched and no event is fired.
		int idx = contributors.indexOf(chartSeriesContributor);
		if (idx >= 0) {
			contributors.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CONTRIBUTORS,
					chartSeriesContributor, idx);
		}
	}
	
	@Override
	public List<ChartSeriesContributor> getContributors() {
		return contributors;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		try {
			StandardChartSeries clone = (StandardChartSeries) super.clone();
			clone.contributors = JRCloneUtils.cloneList(contributors);
			// The support is cleared so the copy does not notify the original's listeners, and a
			// fresh one is created on demand.
			clone.eventSupport = null;
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new JRRuntimeException(e);
		}
	}

	@Override
	public JRPropertyChangeSupport getEventSupport() {
		// Creation is synchronized so concurrent first calls produce a single support object.
		synchronized (this) {
			if (eventSupport == null) {
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		return eventSupport;
	}
	
}
