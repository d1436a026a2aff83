/*
 * Adapts a chart series contributor definition to report filling. The constructor wraps each
 * declared contributor property in a FillContributorProperty. initialize stores the fill context
 * and looks up the matching contributor service among the report context's extensions, and
 * evaluate evaluates every wrapped property for a given evaluation phase. The two contribute
 * methods then hand the service an input view whose expression-typed properties come from those
 * evaluated wrappers. initialize has to run before the contribute methods, because
 * contributorService stays null until then.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesPropertyValueType;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorBundle;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorChartData;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorInputData;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorService;
import com.brirenex.jasperreports.highcharts.charts.contributor.StandardSeriesContributorContext;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.analytics.data.Axis;
import net.sf.jasperreports.engine.analytics.data.AxisLevelNode;
import net.sf.jasperreports.engine.analytics.data.Measure;
import net.sf.jasperreports.engine.analytics.data.MultiAxisDataSource;
import net.sf.jasperreports.engine.component.FillContext;

class FillSeriesContributor {

	private final ChartSeriesContributor seriesContributor;
	/**
	 * Keyed by the definition's own property objects, so FillInputData finds a wrapper only for
	 * properties this contributor declared. Iteration follows the declared order.
	 */
	private final Map<ChartSeriesProperty, FillContributorProperty> properties;
	
	private FillContext fillContext;
	private SeriesContributorService contributorService;
	
	public FillSeriesContributor(ChartSeriesContributor seriesContributor) {
		this.seriesContributor = seriesContributor;
		
		List<ChartSeriesProperty> contributorProperties = seriesContributor.getContributorProperties();
		// A null property list yields an immutable empty map, so evaluate does nothing and every
		// expression-typed lookup fails.
		if (contributorProperties == null) {
			properties = Collections.emptyMap();
		} else {
			properties = new LinkedHashMap<ChartSeriesProperty, FillContributorProperty>();
			for (ChartSeriesProperty seriesProperty : contributorProperties) {
				FillContributorProperty fillProperty = new FillContributorProperty(seriesProperty);
				properties.put(seriesProperty, fillProperty);
			}
		}
	}
	
	public void initialize(FillContext fillContext) {
		this.fillContext = fillContext;
		this.contributorService = createService(fillContext);
	}
	
	protected SeriesContributorService createService(FillContext fillContext) {
		StandardSeriesContributorContext contributorContext = new StandardSeriesContributorContext(
				seriesContributor, fillContext);
		
		JasperReportsContext jrContext = fillContext.getFiller().getJasperReportsContext();
		List<SeriesContributorBundle> contributorBundles = jrContext.getExtensions(SeriesContributorBundle.class);
		
		String contributorName = seriesContributor.getName();
		SeriesContributorService service = null;
		// Bundles are tried in the order the context returns them. The first one that creates a
		// service for this contributor's name wins, and later bundles are not consulted.
		for (SeriesContributorBundle contributorBundle : contributorBundles) {
			service = contributorBundle.createSeriesContributorService(contributorContext, contributorName);
			if (service != null) {
				break;
			}
		}
		
		// Covers both cases, no bundles registered and no bundle recognising the name. Either way
		// the failure happens at initialization rather than at the first contribution.
		if (service == null) {
			throw new JRRuntimeException("Could not find chart series contributor service for name " + contributorName);
		}
		
		return service;
	}
	
	/**
	 * Uses the context stored by initialize, so expression values are current before the next
	 * contribute call reads them. The first JRException stops the loop, leaving later properties
	 * unevaluated.
	 */
	public void evaluate(byte evaluation) throws JRException {
		for (FillContributorProperty property : properties.values()) {
			property.evaluate(fillContext, evaluation);
		}
	}
	
	public void contributeToSeries(SeriesContributorInputData baseInputData, 
			SeriesContributorChartData chartData) {
		// Each call wraps the caller's data anew. Only expression lookups differ from the base
		// data, and everything else passes straight through.
		FillInputData inputData = new FillInputData(baseInputData);
		contributorService.contributeToSeries(inputData, chartData);
	}
	
	public void contributeToSeriesItem(SeriesContributorInputData baseInputData, 
			SeriesContributorChartData chartData) {
		FillInputData inputData = new FillInputData(baseInputData);
		contributorService.contributeToSeriesItem(inputData, chartData);
	}
	
	protected class FillInputData implements SeriesContributorInputData {
		private final SeriesContributorInputData baseData;
		
		public FillInputData(SeriesContributorInputData baseData) {
			this.baseData = baseData;
		}
		
		@Override
		public MultiAxisDataSource getDataSource() {
			return baseData.getDataSource();
		}
		
		@Override
		public AxisLevelNode getCurrentNode(Axis axis) {
			return baseData.getCurrentNode(axis);
		}
		
		@Override
		public Measure getCurrentMeasure() {
			return baseData.getCurrentMeasure();
		}
		
		/**
		 * Non-expression properties are resolved by the base data. Expression properties return
		 * the value computed by the last evaluate call, and a property this contributor did not
		 * declare is a runtime error.
		 */
		@Override
		public Object evaluateContributorProperty(ChartSeriesProperty property) {
			if (property.getValueType() != ChartSeriesPropertyValueType.EXPRESSION) {
				return baseData.evaluateContributorProperty(property);
			}
			
			FillContributorProperty fillProperty = properties.get(property);
			if (fillProperty == null) {
				throw new JRRuntimeException("No fill property found for " + property.getName());
			}
			
			return fillProperty.getExpressionValue();
		}
	}
	
}
