/*
 * Turns a chart component into a generic print element while the report is filled. The constructor
 * registers a ChartFillDataset with the fill factory so the engine feeds it rows. evaluateChart
 * evaluates the hyperlink, properties, trend lines and dataset run into the hyperlink, properties
 * and trendLines fields, and the XML generators later read those fields, so evaluateChart must run
 * before copyChartData. With NOW evaluation both steps happen during evaluate and fill; otherwise
 * fill registers the element for delayed evaluation and evaluateDelayedElement does both later.
 * copyChartData picks single or multi series mode and stores the type, the mode flag, the chart
 * XML and the hyperlinks as element parameters.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.FusionUtils;
import com.brirenex.jasperreports.fusion.NumericalTrendLineData;
import com.brirenex.jasperreports.fusion.TrendLine;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericElementType;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.component.BaseFillComponent;
import net.sf.jasperreports.engine.component.FillPrepareResult;
import net.sf.jasperreports.engine.export.HyperlinkUtil;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplateGenericElement;
import net.sf.jasperreports.engine.fill.JRTemplateGenericPrintElement;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.HyperlinkTypeEnum;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartFillComponent extends BaseFillComponent
{
	private static final Log log = LogFactory.getLog(ChartFillComponent.class);
	
	/**
	 * Generic element type put on every element this component prints; exporters pick their
	 * handler by this namespace and name pair.
	 */
	public static final JRGenericElementType CHART_PRINT_TYPE = 
		new JRGenericElementType("http://brirenex.com/fusion", "chart");

	/**
	 * Parameter name for the chart-level hyperlink; item hyperlinks are stored under names built
	 * by HyperlinkUtil.makeLinkParameterName instead.
	 */
	protected static final String PARAMETER_CHART_LINK = "link-chart";
		
	private final ChartComponent chart;
	private final ChartFillDataset dataset;
	
	private Map<String, Object> properties;
	
	private JRPrintHyperlink hyperlink;
	
	private List<NumericalTrendLineData> trendLines;
	
	public ChartFillComponent(ChartComponent chart, JRFillObjectFactory factory)
	{
		FusionUtils.requireFusionFeature(DefaultJasperReportsContext.getInstance());
		
		this.chart = chart;
		dataset = new ChartFillDataset(chart.getDataset(), factory);
		// Registering hands the dataset to the fill engine, which drives its initialize, evaluate
		// and increment cycle as rows are read.
		factory.registerElementDataset(dataset);
	}
	
	/**
	 * Any evaluation time other than NOW defers all evaluation and data copying to
	 * evaluateDelayedElement.
	 */
	protected boolean isEvaluateNow()
	{
		return chart.getEvaluationTimeValue() == EvaluationTimeEnum.NOW;
	}
	
	@Override
	public void evaluate(byte evaluation) throws JRException
	{
		if (isEvaluateNow())
		{
			evaluateChart(evaluation);
		}
	}

	protected void evaluateChart(byte evaluation) throws JRException
	{
		hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(chart.getHyperlink(), fillContext, evaluation);
		properties = FusionUtils.evaluateProperties(chart.getChartProperties(), fillContext, evaluation);
		evaluateTrendLines(evaluation);
		dataset.evaluateDatasetRun(evaluation);
	}

	protected void evaluateTrendLines(byte evaluation) throws JRException
	{
		// When the chart defines no trend lines the trendLines field is not assigned here.
		List<TrendLine> chartTrendLines = chart.getTrendLines();
		if (!chartTrendLines.isEmpty())
		{
			// getTypeForName throws JRRuntimeException for a type name that is not registered in
			// ChartType.
			if (ChartType.getTypeForName(chart.getType()).supportsTrendLines())
			{
				trendLines = FusionUtils.evaluateNumericalTrendLines(chartTrendLines, fillContext, evaluation);
			}
			else
			{
				// An empty list keeps trend lines out of the generated XML, for example on a Pie
				// chart.
				trendLines = Collections.emptyList();
				if (log.isWarnEnabled())
				{
					log.warn("Charts of type " + chart.getType() 
							+ " do not support trend lines, ignoring the ones defined in the chart");
				}
			}
		}
	}

	@Override
	public FillPrepareResult prepare(int availableHeight)
	{
		// The chart keeps its design height and never stretches.
		return FillPrepareResult.PRINT_NO_STRETCH;
	}
	
	@Override
	public JRPrintElement fill() 
	{
		JRComponentElement element = fillContext.getComponentElement();

		JRTemplateGenericPrintElement printElement = 
				new JRTemplateGenericPrintElement(
						new JRTemplateGenericElement(
								fillContext.getElementOrigin(),
								fillContext.getDefaultStyleProvider(),
								fillContext.getComponentElement(), 
								CHART_PRINT_TYPE
								), fillContext.getPrintElementOriginator()
				);		
		
		printElement.setX(element.getX());
		// X, width and height come from the design element, but Y is the current print position
		// from the fill context.
		printElement.setY(fillContext.getElementPrintY());
		printElement.setWidth(element.getWidth());
		printElement.setHeight(element.getHeight());

		if (isEvaluateNow())
		{
			copyChartData(printElement);
		}
		else
		{
			// The element is returned without chart data, and the engine later passes this same
			// element to evaluateDelayedElement.
			fillContext.registerDelayedEvaluation(printElement, 
					chart.getEvaluationTimeValue(), chart.getEvaluationGroup());
		}
		
		return printElement;
	}
	
	protected void copyChartData(JRGenericPrintElement printElement)
	{
		//finish the dataset
		dataset.finish();
		
		//retrieve the data items
		List<ChartDataItem> dataItems = dataset.getDataItems();
		
		//determine whether the chart will be rendered in multi series mode or not
		boolean multiSeries = hasSeries(dataItems);
		// DATASET_SINGLE forces single mode and DATASET_MULTI forces multi mode, while
		// DATASET_SINGLE_OR_MULTI follows the data. For example, a Pie with series is drawn single
		// with a warning, and Bar3D without series is drawn multi.
		byte chartDatasetType = ChartType.getTypeForName(chart.getType()).getDatasetType();
		if (multiSeries)
		{
			if (chartDatasetType == ChartType.DATASET_SINGLE)
			{
				if (log.isWarnEnabled())
				{
					log.warn("Chart dataset has series, but chart type " + chart.getType() 
							+ " does not support multi series.  Chart series will be ignored.");
				}
				
				multiSeries = false;
			}
		}
		else
		{
			if (chartDatasetType == ChartType.DATASET_MULTI)
			{
				multiSeries = true;
			}
		}
		
		String chartXml;
		if (multiSeries)
		{
			chartXml = generateMultiSeriesXml(dataItems);
		}
		else
		{
			chartXml = generateSingleSeriesXml(dataItems);
		}

		// ChartHtmlHandler reads the "type" and "multiSeries" parameters to choose the chart API
		// type and the flash URL.
		printElement.setParameterValue("type", chart.getType());
		printElement.setParameterValue("multiSeries", multiSeries);
		printElement.setParameterValue("dataXML", chartXml);
		
		setHyperlinkParameters(printElement);
	}
	
	/**
	 * Returns true as soon as any item has a non-null series; a null or empty list gives false.
	 */
	protected boolean hasSeries(List<ChartDataItem> dataItems)
	{
		boolean found = false;
		if (dataItems != null && !dataItems.isEmpty())
		{
			for (ChartDataItem data : dataItems)
			{
				if (data.getSeries() != null)
				{
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	protected String generateSingleSeriesXml(List<ChartDataItem> dataItems)
	{
		SingleSeriesChartData chartData = new SingleSeriesChartData(properties, hyperlink, trendLines, dataItems);
		String chartXml = getChartGenerator().generateChartXml(chartData);
		return chartXml;
	}

	protected ChartGenerator getChartGenerator()
	{
		// Override this to plug in another ChartGenerator; by default it is obtained for the
		// current fill context.
		return DefaultChartGenerator.getInstance(fillContext);
	}
	
	protected String generateMultiSeriesXml(List<ChartDataItem> dataItems)
	{
		//get data series/labels
		LinkedHashSet<String> seriesLabels = new LinkedHashSet<String>();
		// Insertion-ordered sets keep series and labels in first-seen order. For example, items
		// (A,x), (B,x), (A,y) give series [A,B], labels [x,y] and items {A:{x,y}, B:{x}}, so B
		// simply has no entry for y.
		LinkedHashSet<String> itemLabels = new LinkedHashSet<String>();
		// The map is keyed by series and then by label, so a repeated series and label pair keeps
		// only the last item. In forced multi mode every series is null, and these collections
		// accept null as a key.
		Map<String, Map<String, ChartDataItem>> items = new HashMap<String, Map<String,ChartDataItem>>();
		for (ChartDataItem item : dataItems)
		{
			seriesLabels.add(item.getSeries());
			itemLabels.add(item.getLabel());
			
			//put item in data series map
			Map<String, ChartDataItem> seriesItems = items.get(item.getSeries());
			if (seriesItems == null)
			{
				seriesItems = new HashMap<String, ChartDataItem>();
				items.put(item.getSeries(), seriesItems);
			}
			seriesItems.put(item.getLabel(), item);
		}

		MultiSeriesChartData chartData = new MultiSeriesChartData(properties, hyperlink, trendLines, 
				seriesLabels.toArray(new String[seriesLabels.size()]),
				itemLabels.toArray(new String[itemLabels.size()]),
				items
				);

		String chartXml = getChartGenerator().generateChartXml(chartData);
		
		return chartXml;
	}

	protected void setHyperlinkParameters(JRGenericPrintElement printElement)
	{
		// A chart link is stored only when it exists and its type is not NONE.
		if (this.hyperlink != null && hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
		{
			printElement.setParameterValue(PARAMETER_CHART_LINK, hyperlink);
		}
		
		// Reads the dataset's accumulated items again rather than taking a list argument; the
		// local variable below shadows the chart hyperlink field.
		for (ChartDataItem entityItem : dataset.getDataItems())
		{
			JRPrintHyperlink hyperlink = entityItem.getHyperlink();
			if (hyperlink != null && hyperlink.getHyperlinkTypeValue() != HyperlinkTypeEnum.NONE)
			{
				printElement.setParameterValue(HyperlinkUtil.makeLinkParameterName(hyperlink), hyperlink);
			}
		}
	}
	
	@Override
	public void evaluateDelayedElement(JRPrintElement element, byte evaluation) throws JRException
	{
		evaluateChart(evaluation);
		// The cast holds because fill registers only the JRTemplateGenericPrintElement it created.
		copyChartData((JRGenericPrintElement) element);
	}
}
