/*
 * Holds a chart component's definition: type, evaluation time and group, caption and axis
 * expressions, chart properties, trend lines, dataset and hyperlink. Each setter and add or remove
 * method fires a property or collection event through change support that is created lazily. The
 * constructor taking a base object factory checks the fusion feature and then converts the
 * hyperlink, properties, trend lines and dataset into their compiled forms. Custom deserialization
 * rebuilds the evaluation time enum from a legacy byte when reading older streams.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionProperty;
import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.StandardTrendLine;
import com.brirenex.jasperreports.fusion.TrendLine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.design.events.JRChangeEventsSupport;
import net.sf.jasperreports.engine.design.events.JRPropertyChangeSupport;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.JRCloneUtils;

/**
 * Default implementation of the {@link ChartComponent} interface.
 * <p>
 * The class can also be serialized.
 */
public class StandardChartComponent implements ChartComponent, Serializable, JRChangeEventsSupport
{

	private static final long serialVersionUID = 1L;

	/**
	 * These names are the event property names used by the matching setters and add or remove
	 * methods.
	 */
	public static final String PROPERTY_EVALUATION_TIME = "evaluationTime";
	public static final String PROPERTY_EVALUATION_GROUP = "evaluationGroup";
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_CAPTION_EXPRESSION = "captionExpression";
	public static final String PROPERTY_SUB_CAPTION_EXPRESSION = "subCaptionExpression";
	public static final String PROPERTY_X_AXIS_NAME_EXPRESSION = "xAxisNameExpression";
	public static final String PROPERTY_Y_AXIS_NAME_EXPRESSION = "yAxisNameExpression";
	public static final String PROPERTY_CHART_PROPERTIES = "chartProperties";
	public static final String PROPERTY_DATASET = "dataset";
	public static final String PROPERTY_HYPERLINK = "hyperlink";
	public static final String PROPERTY_TREND_LINES = "trendLines";

	private String type;
	/**
	 * Stays NOW unless it is set or copied from another chart.
	 */
	private EvaluationTimeEnum evaluationTimeValue = EvaluationTimeEnum.NOW;
	private String evaluationGroup;
	private JRExpression captionExpression;
	private JRExpression subCaptionExpression;
	private JRExpression xAxisNameExpression;
	private JRExpression yAxisNameExpression;
	private List<FusionProperty> chartProperties = new ArrayList<FusionProperty>();
	private List<TrendLine> trendLines = new ArrayList<>();
	private ChartDataset dataset;
	private JRHyperlink hyperlink;

	/**
	 * Transient, so it is not serialized; getEventSupport recreates it on first use after
	 * deserialization or cloning.
	 */
	private transient JRPropertyChangeSupport eventSupport;

	public StandardChartComponent()
	{
	}
	
	public StandardChartComponent(ChartComponent chart, JRBaseObjectFactory baseFactory)
	{
		// The feature requirement is checked against the default reports context before any field
		// is copied.
		FusionUtils.requireFusionFeature(DefaultJasperReportsContext.getInstance());
		
		type = chart.getType();
		evaluationTimeValue = chart.getEvaluationTimeValue();
		evaluationGroup = chart.getEvaluationGroup();
		hyperlink = baseFactory.getHyperlink(chart.getHyperlink());
		chartProperties = FusionUtils.getCompiledProperties(chart.getChartProperties(), baseFactory);
		List<TrendLine> chartTrendLines = chart.getTrendLines();
		// The list is presized to the source count; each trend line is wrapped in a
		// StandardTrendLine built with the factory, keeping the source order.
		trendLines = new ArrayList<>(chartTrendLines.size());
		for (TrendLine trendLine : chartTrendLines)
		{
			StandardTrendLine compiledTrendLine = new StandardTrendLine(trendLine, baseFactory);
			trendLines.add(compiledTrendLine);
		}
		// The source dataset is wrapped in a CompiledChartDataset built with the same factory.
		dataset = new CompiledChartDataset(chart.getDataset(), baseFactory);
	}

	@Override
	public Object clone()
	{
		try
		{
			// super.clone is shallow, so each expression, list, hyperlink and the dataset is
			// replaced with a clone so the copy shares none of them. eventSupport is cleared so
			// the copy does not reach the original's listeners, and new support bound to the clone
			// is made on demand.
			StandardChartComponent clone = (StandardChartComponent) super.clone();
			clone.captionExpression = JRCloneUtils.nullSafeClone(captionExpression);
			clone.subCaptionExpression = JRCloneUtils.nullSafeClone(subCaptionExpression);
			clone.xAxisNameExpression = JRCloneUtils.nullSafeClone(xAxisNameExpression);
			clone.yAxisNameExpression = JRCloneUtils.nullSafeClone(yAxisNameExpression);
			clone.hyperlink = JRCloneUtils.nullSafeClone(hyperlink);
			clone.chartProperties = JRCloneUtils.cloneList(chartProperties);
			clone.trendLines = JRCloneUtils.cloneList(trendLines);
			clone.dataset = JRCloneUtils.nullSafeClone(dataset);
			clone.eventSupport = null;
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new JRRuntimeException(e);
		}
	}
	
	@Override
	public EvaluationTimeEnum getEvaluationTimeValue() {
		return evaluationTimeValue;
	}

	public void setEvaluationTimeValue(EvaluationTimeEnum evaluationTimeValue) {
		// The old value is captured before assignment so the event carries both the previous and
		// the new value.
		EvaluationTimeEnum old = this.evaluationTimeValue;
		this.evaluationTimeValue = evaluationTimeValue;
		getEventSupport().firePropertyChange(
				PROPERTY_EVALUATION_TIME, 
				old, 
				this.evaluationTimeValue
				);
	}

	@Override
	public String getEvaluationGroup() {
		return evaluationGroup;
	}

	public void setEvaluationGroup(String evaluationGroup) {
		Object old = this.evaluationGroup;
		this.evaluationGroup = evaluationGroup;
		getEventSupport().firePropertyChange(
				PROPERTY_EVALUATION_GROUP, 
				old, 
				this.evaluationGroup
				);
	}

	public JRExpression getCaptionExpression() {
		return captionExpression;
	}

	public void setCaptionExpression(JRExpression captionExpression) {
		Object old = this.captionExpression;
		this.captionExpression = captionExpression;
		getEventSupport().firePropertyChange(
				PROPERTY_CAPTION_EXPRESSION, 
				old, 
				this.captionExpression
				);
	}

	public JRExpression getSubCaptionExpression() {
		return subCaptionExpression;
	}

	public void setSubCaptionExpression(JRExpression subCaptionExpression) {
		Object old = this.subCaptionExpression;
		this.subCaptionExpression = subCaptionExpression;
		getEventSupport().firePropertyChange(
				PROPERTY_SUB_CAPTION_EXPRESSION, 
				old, 
				this.subCaptionExpression
				);
	}

	public JRExpression getXAxisNameExpression() {
		return xAxisNameExpression;
	}

	public void setXAxisNameExpression(JRExpression axisNameExpression)
	{
		Object old = xAxisNameExpression;
		xAxisNameExpression = axisNameExpression;
		getEventSupport().firePropertyChange(
				PROPERTY_X_AXIS_NAME_EXPRESSION,
				old, 
				this.xAxisNameExpression
				);
	}

	public JRExpression getYAxisNameExpression()
	{
		return yAxisNameExpression;
	}

	public void setYAxisNameExpression(JRExpression axisNameExpression)
	{
		Object old = yAxisNameExpression;
		yAxisNameExpression = axisNameExpression;
		getEventSupport().firePropertyChange(
				PROPERTY_Y_AXIS_NAME_EXPRESSION,
				old, 
				this.yAxisNameExpression
				);
	}
	
	@Override
	public List<FusionProperty> getChartProperties() {
		// Returns the live list; direct changes to it fire no events.
		return chartProperties;
	}

	public void addChartProperty(FusionProperty property) {
		chartProperties.add(property);
		// The event index is size minus one, the position of the property just added.
		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_CHART_PROPERTIES, 
				property, 
				chartProperties.size() - 1
				);
	}

	public void removeChartProperty(FusionProperty property) {
		// Removes only the first equal element and fires an event only when something was removed.
		int idx = chartProperties.indexOf(property);
		if (idx >= 0)
		{
			chartProperties.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_CHART_PROPERTIES, 
					property, 
					idx
					);
		}
	}

	@Override
	public ChartDataset getDataset() {
		return dataset;
	}

	public void setDataset(ChartDataset dataset) {
		Object old = this.dataset;
		this.dataset = dataset;
		getEventSupport().firePropertyChange(
				PROPERTY_DATASET, 
				old, 
				this.dataset
				);
	}

	public JRPropertyChangeSupport getEventSupport()
	{
		// Synchronized so that concurrent first calls create a single support object; later calls
		// return the same instance.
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

	/**
	 * Stores the enum's name through the String setter, so the same event fires; a null argument
	 * throws NullPointerException when getName is called.
	 */
	public void setType(ChartType type)
	{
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
		getEventSupport().firePropertyChange(
				PROPERTY_HYPERLINK,
				old, 
				this.hyperlink
				);
	}
	
	@Override
	public List<TrendLine> getTrendLines()
	{
		return trendLines;
	}
	
	public void addTrendLine(TrendLine trendLine)
	{
		trendLines.add(trendLine);
		getEventSupport().fireCollectionElementAddedEvent(
				PROPERTY_TREND_LINES,
				trendLine,
				trendLines.size() - 1
				);
	}
	
	public void removeTrendLine(TrendLine trendLine)
	{
		// Removes only the first equal element; when the trend line is absent, nothing changes and
		// no event fires.
		int idx = trendLines.indexOf(trendLine);
		if (idx >= 0)
		{
			trendLines.remove(idx);
			getEventSupport().fireCollectionElementRemovedEvent(
					PROPERTY_TREND_LINES,
					trendLine,
					idx
					);
		}
	}


	/**
	 * Pseudo serial version UID for determining the serialization version.
	 * Streams written without this field read it as 0.
	 */
	private int PSEUDO_SERIAL_VERSION_UID = 40000;
	
	/**
	 * Evaluation time as stored by older serialized versions.
	 */
	private byte evaluationTime;
	
	/**
	 * Runs during deserialization after the default field reading.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        
        // For a stream below 40000 the enum is rebuilt from the legacy byte; newer streams keep
        // the enum value that defaultReadObject read. For example, a stream lacking the field
        // gives 0, which is below 40000, so the byte value is used.
        if (PSEUDO_SERIAL_VERSION_UID < 40000)
        {
        	//reading from an older version
        	evaluationTimeValue = EvaluationTimeEnum.getByValue(evaluationTime);
        }
    }
}
