/*
 * Design-time chart component that stores the chart type, row and column levels, preferred height,
 * evaluation time and group, settings, multi-axis data, data source expression, hyperlink and
 * series list. Each setter and each successful add or remove reports the change through a lazily
 * created JRPropertyChangeSupport, so registered listeners see every edit. The copy constructor
 * rebuilds another ChartComponent through a JRBaseObjectFactory. clone copies the mutable
 * sub-objects and leaves the copy without listeners.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.analytics.dataset.MultiAxisData;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Standard implementation of {@link com.brirenex.jasperreports.highcharts.charts.ChartComponent}.
 */
public class StandardChartComponent implements ChartComponent, Serializable, JRChangeEventsSupport {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the property names sent with change events. Listeners match on these strings, so
	 * renaming one changes what they receive.
	 */
	public static final String PROPERTY_EVALUATION_TIME = "evaluationTime";
	public static final String PROPERTY_EVALUATION_GROUP = "evaluationGroup";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_ROW_LEVEL = "rowLevel";
	public static final String PROPERTY_COLUMN_LEVEL = "columnLevel";
	public static final String PROPERTY_CHART_SETTINGS = "chartSettings";
	public static final String PROPERTY_MULTI_AXIS_DATA = "multiAxisData";
	public static final String PROPERTY_MULTI_AXIS_DATA_SOURCE_EXPRESSION = "multiAxisDataSourceExpression";
	public static final String PROPERTY_HYPERLINK = "hyperlink";
	public static final String PROPERTY_TREND_LINES = "trendLines";
	public static final String PROPERTY_CHART_SERIES = "chartSeries";
	public static final String PROPERTY_PREFERRED_HEIGHT = "preferredHeight";
	public static final String PROPERTY_DETAIL_CHART_ENABLED = "detailChartEnabled";
	
	private String type;
	
	private Integer rowLevel;
	private Integer columnLevel;
	private Integer preferredHeight;
	
	private EvaluationTimeEnum evaluationTimeValue;
	private String evaluationGroup;
	
	private List<ChartSetting> chartSettings;
	
	private MultiAxisData multiAxisData;
	private JRExpression multiAxisDataSourceExpression;

	private JRHyperlink hyperlink;
	
	private List<ChartSeries> seriesList;
	
	private Boolean detailChartEnabled;
	
	/**
	 * Transient and created on first use, so it is absent after deserialization or cloning and is
	 * rebuilt by getEventSupport. Listeners are never carried over to a serialized or cloned
	 * component.
	 */
	private transient JRPropertyChangeSupport eventSupport;
	
	/**
	 * Creates an empty chart evaluated at {@link EvaluationTimeEnum#NOW}.
	 */
	public StandardChartComponent()	{
		// Lists start empty rather than null, so the add methods and getters work on a fresh
		// component. The type, levels and height stay null.
		this.evaluationTimeValue = EvaluationTimeEnum.NOW;
		this.seriesList = new ArrayList<ChartSeries>();
		this.chartSettings = new ArrayList<ChartSetting>();
	}
	
	/**
	 * Creates a standard chart, using a compatible chart component as template.
	 * 
	 * @param chart the original chart object
	 * @param baseFactory the factory used to access subobjects
	 */
	public StandardChartComponent(ChartComponent chart, JRBaseObjectFactory baseFactory) {
		// Runs before any field is copied, against the default JasperReports context rather than
		// one supplied by the caller.
		HighChartsUtils.requireHighchartsFeature(DefaultJasperReportsContext.getInstance());
		
		this.type = chart.getType();
		
		this.rowLevel = chart.getRowLevel();
		this.columnLevel = chart.getColumnLevel();
		this.preferredHeight = chart.getPreferredHeight();
		
		this.evaluationTimeValue = chart.getEvaluationTimeValue();
		this.evaluationGroup = chart.getEvaluationGroup();
		
		// Hyperlink, settings, multi-axis data and the expression are all obtained through the
		// factory. The factory therefore decides how they relate to the template's objects.
		this.hyperlink = baseFactory.getHyperlink(chart.getHyperlink());
		
		this.chartSettings = HighChartsUtils.getCompiledSettings(chart.getChartSettings(), baseFactory);
		
		this.detailChartEnabled = chart.getDetailChartEnabled();
		
		this.multiAxisData = baseFactory.getMultiAxisData(chart.getMultiAxisData());
		this.multiAxisDataSourceExpression = baseFactory.getExpression(chart.getMultiAxisDataSourceExpression());
	
		List<ChartSeries> chartSeries = chart.getChartSeries();
		// A null series list on the template becomes an empty list. Each series is rebuilt as a
		// StandardChartSeries with the same factory, keeping the original order.
		seriesList = new ArrayList<ChartSeries>(chartSeries == null ? 0 : chartSeries.size());
		if (chartSeries != null) {
			for (ChartSeries seriesItem : chartSeries) {
				StandardChartSeries series = new StandardChartSeries(seriesItem, baseFactory);
				this.seriesList.add(series);
			}
		}
	}
	
	@Override
	public Object clone() 
	{
		StandardChartComponent clone = null;
		try {
			// super.clone copies every field shallowly. The lines below replace the mutable
			// references with copies, so edits to the clone's lists and sub-objects do not reach
			// the original. The type string, Integer, Boolean and enum fields stay shared because
			// they are immutable.
			clone = (StandardChartComponent)super.clone();
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			clone.chartSettings = JRCloneUtils.cloneList(chartSettings);
			clone.multiAxisData = JRCloneUtils.nullSafeClone(multiAxisData);
			clone.multiAxisDataSourceExpression = JRCloneUtils.nullSafeClone(multiAxisDataSourceExpression);
			clone.seriesList = JRCloneUtils.cloneList(seriesList);
			// Clearing eventSupport keeps the clone from notifying the original's listeners. A new
			// support is created the first time the clone fires.
			clone.eventSupport = null;
		} catch (CloneNotSupportedException e) {
            // Wraps the checked exception, so clone keeps an unchecked signature.
            throw new JRRuntimeException(e);
        }
		return clone;
	}


	@Override
	public EvaluationTimeEnum getEvaluationTimeValue() {
		return evaluationTimeValue;
	}
	
	public void setEvaluationTimeValue(EvaluationTimeEnum evaluationTimeValue)
	{
		// Setters share one pattern: save the old value, assign the new one, then fire with both.
		// Listeners are notified only after the field already holds the new value.
		EvaluationTimeEnum old = this.evaluationTimeValue;
		this.evaluationTimeValue = evaluationTimeValue;
		getEventSupport().firePropertyChange(PROPERTY_EVALUATION_TIME, old, this.evaluationTimeValue);
	}

	
	@Override
	public String getEvaluationGroup() {
		return evaluationGroup;
	}
	
	public void setEvaluationGroup(String evaluationGroup)
	{
		Object old = this.evaluationGroup;
		this.evaluationGroup = evaluationGroup;
		getEventSupport().firePropertyChange(PROPERTY_EVALUATION_GROUP, old, this.evaluationGroup);
	}

	
	@Override
	public MultiAxisData getMultiAxisData()
	{
		return multiAxisData;
	}
	
	public void setMultiAxisData(MultiAxisData multiAxisData)
	{
		Object old = this.multiAxisData;
		this.multiAxisData = multiAxisData;
		getEventSupport().firePropertyChange(PROPERTY_MULTI_AXIS_DATA, old, this.multiAxisData);
	}
	

	@Override
	public JRExpression getMultiAxisDataSourceExpression()
	{
		return multiAxisDataSourceExpression;
	}
	
	public void setMultiAxisDataSourceExpression(JRExpression multiAxisDataSourceExpression)
	{
		Object old = this.multiAxisDataSourceExpression;
		this.multiAxisDataSourceExpression = multiAxisDataSourceExpression;
		getEventSupport().firePropertyChange(PROPERTY_MULTI_AXIS_DATA_SOURCE_EXPRESSION,
				old, this.multiAxisDataSourceExpression);
	}
	
	
	public JRPropertyChangeSupport getEventSupport()
	{
		// Locking on the component stops two threads from each creating a support, which would
		// lose listeners registered on the other one.
		synchronized (this)
		{
			if (eventSupport == null)
			{
				eventSupport = new JRPropertyChangeSupport(this);
			}
		}
		
		return eventSupport;
	}

	@Override
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		Object old = this.type;
		this.type = type;
		getEventSupport().firePropertyChange(PROPERTY_TYPE, old, this.type);
	}
	
	@Override
	public Integer getRowLevel()
	{
		return rowLevel;
	}
	
	public void setRowLevel(Integer rowLevel)
	{
		Object old = this.rowLevel;
		this.rowLevel = rowLevel;
		getEventSupport().firePropertyChange(PROPERTY_ROW_LEVEL, old, this.rowLevel);
	}
	
	@Override
	public Integer getColumnLevel()
	{
		return columnLevel;
	}
	
	public void setColumnLevel(Integer columnLevel)
	{
		Object old = this.columnLevel;
		this.columnLevel = columnLevel;
		getEventSupport().firePropertyChange(PROPERTY_COLUMN_LEVEL, old, this.columnLevel);
	}
	
	@Override
	public Integer getPreferredHeight() 
	{
		return preferredHeight;
	}
	
	public void setPreferredHeight(Integer preferredHeight) 
	{
		Object old = this.preferredHeight;
		this.preferredHeight = preferredHeight;
		getEventSupport().firePropertyChange(PROPERTY_PREFERRED_HEIGHT, old, this.preferredHeight);
	}
		
	public void setType(ChartType type)
	{
		// Goes through the string setter, so only the type's name is stored and a single change
		// event fires. A null type throws a NullPointerException.
		setType(type.getName());
	}
	

	@Override
	public JRHyperlink getHyperlink()
	{
		return hyperlink;
	}
	
	public void setHyperlink(JRHyperlink hyperlink)
	{
		Object old = this.hyperlink;
		this.hyperlink = hyperlink;
		getEventSupport().firePropertyChange(PROPERTY_HYPERLINK, old, this.hyperlink);
	}
	
	
	@Override
	public List<ChartSetting> getChartSettings() 
	{
		return chartSettings;
	}
	
	
	public void addChartSetting(ChartSetting chartSetting) 
	{
		chartSettings.add(chartSetting);
		// The index reported is the size minus one after the add, which is the new element's
		// position. With two settings present, the third is announced at index 2.
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CHART_SETTINGS, chartSetting, chartSettings.size() - 1);
	}

	
	public void removeChartSetting(ChartSetting chartSetting) 
	{
		// indexOf uses equals, and only the first match is removed. When nothing matches, the list
		// is untouched and no event fires.
		int idx = chartSettings.indexOf(chartSetting);
		if (idx >= 0) {
			chartSettings.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CHART_SETTINGS, chartSetting, idx);
		}
	}

	@Override
	public List<ChartSeries> getChartSeries()
	{
		// Returns the live list. Adding through it bypasses addChartSeries and fires no event; the
		// same holds for getChartSettings.
		return seriesList;
	}
	
	public void addChartSeries(ChartSeries chartSeries)
	{
		seriesList.add(chartSeries);
		getEventSupport().fireCollectionElementAddedEvent(PROPERTY_CHART_SERIES, chartSeries, seriesList.size() - 1);
	}
	
	public void removeChartSeries(ChartSeries chartSeries)
	{
		int idx = seriesList.indexOf(chartSeries);
		if (idx >= 0)
		{
			seriesList.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(PROPERTY_CHART_SERIES, chartSeries, idx);
		}
	}

	@Override
	public Boolean getDetailChartEnabled() {
		return this.detailChartEnabled;
	}

	public void setDetailChartEnabled(Boolean detailChartEnabled) {
		Object oldVal = this.detailChartEnabled;
		this.detailChartEnabled = detailChartEnabled;
		this.getEventSupport().firePropertyChange(PROPERTY_DETAIL_CHART_ENABLED, oldVal, detailChartEnabled);
	}

}
