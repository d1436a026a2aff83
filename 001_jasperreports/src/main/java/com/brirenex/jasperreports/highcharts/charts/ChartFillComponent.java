/*
 * Builds, at report fill time, a generic print element whose named parameters carry a chart's
 * type, settings, series data, hyperlink and interaction flags. The constructors wrap the declared
 * settings and series in fill-time objects. initialize passes them the fill context. evaluateChart
 * evaluates the hyperlink, the settings, the series and the data source, and prepare fixes the
 * image height. createGenericPrintElement and setPrintChartParameters then build and fill the
 * element. setChartData walks the row and column axes of the multi-axis data source and dispatches
 * on the chart's dataset type to a builder that turns axis nodes and measure values into series
 * and items, while matching chart series contribute extra properties through ContributorInput and
 * ContributorChartData into one shared ChartDataOutput.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.fasterxml.jackson.databind.JsonNode;
import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.HighchartsConstants;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorChartData;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorElementData;
import com.brirenex.jasperreports.highcharts.charts.contributor.SeriesContributorInputData;
import com.brirenex.jasperreports.highcharts.charts.data.ChartData;
import com.brirenex.jasperreports.highcharts.charts.data.DataSeries;
import com.brirenex.jasperreports.highcharts.charts.data.SeriesItem;
import com.brirenex.jasperreports.highcharts.charts.data.StandardChartData;
import com.brirenex.jasperreports.highcharts.charts.data.StandardDataSeries;
import com.brirenex.jasperreports.highcharts.charts.data.StandardSeriesItem;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardPrintChartSetting;

import java.io.InputStream;
import java.text.Format;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRGenericElementType;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.analytics.data.Axis;
import net.sf.jasperreports.engine.analytics.data.AxisLevel;
import net.sf.jasperreports.engine.analytics.data.AxisLevelNode;
import net.sf.jasperreports.engine.analytics.data.Measure;
import net.sf.jasperreports.engine.analytics.data.MeasureValue;
import net.sf.jasperreports.engine.analytics.data.MultiAxisDataSource;
import net.sf.jasperreports.engine.analytics.data.PropertyValues;
import net.sf.jasperreports.engine.analytics.dataset.FillMultiAxisData;
import net.sf.jasperreports.engine.component.BaseFillComponent;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.component.FillPrepareResult;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillCloneable;
import net.sf.jasperreports.engine.fill.JRFillHyperlinkHelper;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplateGenericElement;
import net.sf.jasperreports.engine.fill.JRTemplateGenericPrintElement;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.MessageProvider;
import net.sf.jasperreports.engine.util.MessageUtil;
import net.sf.jasperreports.engine.util.Pair;
import net.sf.jasperreports.repo.RepositoryUtil;
import net.sf.jasperreports.util.JacksonUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Component fill for the highchart.
 */

public abstract class ChartFillComponent extends BaseFillComponent implements JRFillCloneable {

    private static final Log log = LogFactory.getLog(ChartFillComponent.class);

    /**
     * Namespace and name pair given to the template of every print element built in
     * createGenericPrintElement.
     */
    public static final JRGenericElementType CHART_PRINT_TYPE = new JRGenericElementType("http://brirenex.com/highcharts", "chart");

    /**
     * Static, so every instance in the JVM shares it. Each print id takes the next value, which
     * gives two elements different middle parts even when their identity hashes are equal.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * Per-instance generator for the random third part of the print id. Unlike COUNTER it is not
     * shared between instances.
     */
    private final Random RANDOM = new Random();

    /**
     * Design-time component. It is read for the chart type, row and column levels, preferred
     * height, evaluation time, hyperlink, and the declared settings and series.
     */
    protected final ChartComponent chart;
    /**
     * Fill-time copy of the chart's embedded multi-axis dataset, or null when there is none. When
     * it is present it takes precedence over multiAxisDataSourceExpression in both evaluateChart
     * and setPrintChartParameters.
     */
    private final FillMultiAxisData fillData;
    /**
     * Expression that must yield a MultiAxisDataSource. It is consulted only when fillData is
     * null.
     */
    private final JRExpression multiAxisDataSourceExpression;
    /**
     * One wrapper per declared setting, in declaration order. The list position becomes the c0, c1
     * ... suffix of the setting's print parameter name.
     */
    private final List<ChartFillSetting> fillSettings;
    /**
     * One wrapper per declared series, in declaration order. getChartSeriesForMeasure takes the
     * first one that matches, so the order decides which series wins when several match one
     * measure.
     */
    private final List<FillChartSeries> fillSeriesList;

    /**
     * Written by evaluateChart and read by setHyperlinkParameters. While it is null, no hyperlink
     * setting is added to the print element.
     */
    private JRPrintHyperlink hyperlink;
    /**
     * Assigned only on the expression path of evaluateChart. A null expression result is stored as
     * null.
     */
    private MultiAxisDataSource multiAxisDataSource;
    /**
     * Written by prepare and read by createGenericPrintElement as the element height, so prepare
     * has to run before the element is built.
     */
    protected int imageHeight;

    /**
     * JSON index of map names, parsed on the first loadMapData call of this instance and reused
     * afterwards. The location field holds the base path the index came from, which loadMapData
     * prefixes to every map file path it builds.
     */
    private JsonNode nodeMaps;
    private String location;

    public ChartFillComponent(ChartComponent chart, JRFillObjectFactory factory) {
        // The feature check through HighChartsUtils runs against the default context before any
        // field is assigned. The embedded dataset is then resolved through the fill object
        // factory, and settings and series are wrapped; nothing is evaluated at this point.
        HighChartsUtils.requireHighchartsFeature(DefaultJasperReportsContext.getInstance());

        this.chart = chart;
        fillData = factory.getBidimensionalData(chart.getMultiAxisData());
        multiAxisDataSourceExpression = chart.getMultiAxisDataSourceExpression();
        
        fillSettings = createFillSettings(chart);
        fillSeriesList = createFillSeries(chart);
    }
    
    /**
     * A null settings list yields an immutable empty list, so every later loop over fillSettings
     * simply does nothing. Otherwise there is exactly one ChartFillSetting per ChartSetting, in
     * the same order. It is static so that both constructors can share it.
     */
    private static List<ChartFillSetting> createFillSettings(ChartComponent chart)
    {
        List<ChartSetting> chartSettings = chart.getChartSettings();
        List<ChartFillSetting> fillSettings;
        if (chartSettings == null)
        {
            fillSettings = Collections.emptyList();
        }
        else
        {
            fillSettings = new ArrayList<>(chartSettings.size());
            for (ChartSetting chartSetting : chartSettings)
            {
                ChartFillSetting fillSetting = new ChartFillSetting(chartSetting);
                fillSettings.add(fillSetting);
            }
        }
        return fillSettings;
    }

    /**
     * Same pattern as createFillSettings. A null series list yields an immutable empty list,
     * otherwise one FillChartSeries per ChartSeries in declaration order.
     */
    private static List<FillChartSeries> createFillSeries(ChartComponent chart)
    {
        List<ChartSeries> chartSeriesList = chart.getChartSeries();
        List<FillChartSeries> fillSeriesList;
        if (chartSeriesList == null)
        {
            fillSeriesList = Collections.emptyList();
        }
        else
        {
            fillSeriesList = new ArrayList<>(chartSeriesList.size());
            for (ChartSeries chartSeries : chartSeriesList)
            {
                FillChartSeries fillSeries = new FillChartSeries(chartSeries);
                fillSeriesList.add(fillSeries);
            }
        }
        return fillSeriesList;
    }
    
    /**
     * Copy used for cloned fill elements. The design component and the expression are shared. The
     * embedded dataset is copied through the clone factory only when the source has one. Settings
     * and series are rebuilt from the chart definition rather than taken from fillChart, so no
     * evaluated setting or series values carry over, and hyperlink, multiAxisDataSource and
     * imageHeight start unset.
     */
    protected ChartFillComponent(ChartFillComponent fillChart, JRFillCloneFactory factory) {
        chart = fillChart.chart;
        fillData = fillChart.fillData == null ? null : new FillMultiAxisData(fillChart.fillData, factory);
        multiAxisDataSourceExpression = fillChart.multiAxisDataSourceExpression;

        fillSettings = createFillSettings(chart);
        fillSeriesList = createFillSeries(chart);
    }
    
    /**
     * The base class stores the fill context first. Each setting and series then receives the same
     * context, which their evaluation in evaluateChart relies on.
     */
    @Override
    public void initialize(FillContext fillContext) {
        super.initialize(fillContext);
        
        for (ChartFillSetting setting : fillSettings) {
            setting.initialize(fillContext);
        }

        for (FillChartSeries series : fillSeriesList)
        {
            series.initialize(fillContext);
        }
    }

    /**
     * True only when the chart's evaluation time is NOW.
     */
    protected boolean isEvaluateNow() {
        return chart.getEvaluationTimeValue() == EvaluationTimeEnum.NOW;
    }

    /**
     * Evaluates immediately only for the NOW evaluation time. For any other evaluation time this
     * call evaluates nothing.
     */
    public void evaluate(byte evaluation) throws JRException {
        if (isEvaluateNow()) {
            evaluateChart(evaluation);
        }
    }

    /**
     * Evaluates in a fixed order: hyperlink, each setting, each series, then the data. When
     * neither fillData nor the expression exists, no data is evaluated and setPrintChartParameters
     * later adds no chart data parameters.
     */
    protected void evaluateChart(byte evaluation) throws JRException {
        hyperlink = JRFillHyperlinkHelper.evaluateHyperlink(chart.getHyperlink(), fillContext, evaluation);

        for (ChartFillSetting setting : fillSettings) {
            setting.evaluateSetting(evaluation);
        }
        for (FillChartSeries series : fillSeriesList) {
            series.evaluate(evaluation);
        }
        
        // The embedded dataset is evaluated in place and read later through
        // fillData.getDataSource(). On the expression path the result is stored when it is null or
        // a MultiAxisDataSource. Any other result type raises JRRuntimeException naming the class
        // that was found.
        if (fillData != null) {
            fillData.evaluate(evaluation);
        } else if (multiAxisDataSourceExpression != null) {
            Object result = fillContext.evaluate(multiAxisDataSourceExpression, evaluation);
            if (result == null) {
                multiAxisDataSource = null;
            } else if (result instanceof MultiAxisDataSource) {
                multiAxisDataSource = (MultiAxisDataSource) result;
            } else {
                throw new JRRuntimeException("The chart multi axis data source expression should evaluate to a "
                        + MultiAxisDataSource.class.getName() + " object, values of type "
                        + result.getClass().getName() + " are not supported");
            }
        }
    }

    /**
     * Starts from the design height and grows only when a preferred height exceeds it and the
     * available space also exceeds it. The growth is capped at the available height. For example,
     * with design 200, preferred 350 and available 300, the image height becomes 300 and the
     * element stretches. With available 150 it stays 200, and a preferred height of 180 changes
     * nothing.
     */
    public FillPrepareResult prepare(int availableHeight) {
        int elementHeight = fillContext.getComponentElement().getHeight();
        imageHeight = elementHeight;

        Integer preferredHeight = chart.getPreferredHeight();
        if (preferredHeight != null && preferredHeight > imageHeight && availableHeight > imageHeight) {
            imageHeight = preferredHeight <= availableHeight ? preferredHeight : availableHeight;
        }

        if (log.isDebugEnabled() ) {
            log.debug("image height is " + imageHeight);
        }

        // The element is stretched only when the chosen height exceeds the design height.
        // printStretch receives the new height, and false is passed as its second argument.
        return imageHeight <= elementHeight ? FillPrepareResult.PRINT_NO_STRETCH :
            FillPrepareResult.printStretch(imageHeight, false);
    }

    /**
     * X position and width come from the design element, Y comes from the current print position
     * in the fill context, and the height is the imageHeight chosen by prepare. The print element
     * keeps the design element's UUID.
     */
    protected JRTemplateGenericPrintElement createGenericPrintElement() {
        JRComponentElement element = fillContext.getComponentElement();
        JRTemplateGenericElement template = new JRTemplateGenericElement(fillContext.getElementOrigin(),
                fillContext.getDefaultStyleProvider(), fillContext.getComponentElement(), CHART_PRINT_TYPE);
        JRTemplateGenericPrintElement printElement = new JRTemplateGenericPrintElement(template, printElementOriginator);

        printElement.setX(element.getX());
        printElement.setY(fillContext.getElementPrintY());
        printElement.setWidth(element.getWidth());
        printElement.setHeight(imageHeight);
        printElement.setUUID(element.getUUID());

        return printElement;
    }
    
    protected void setPrintChartParameters(JRGenericPrintElement printElement) throws JRException {
        // The id joins the element's identity hash, the shared counter and a random number. Each
        // part is masked with Integer.MAX_VALUE to clear the sign bit, so it is never negative: a
        // counter that has wrapped to -5 contributes 2147483643.
        String printId = "highchartsConfig_" + (System.identityHashCode(printElement) & Integer.MAX_VALUE) +
        		"_" + (COUNTER.getAndIncrement() & Integer.MAX_VALUE) + "_" + RANDOM.nextInt(Integer.MAX_VALUE);
        printElement.setParameterValue("_jrhc_print_id", printId);

        printElement.setParameterValue("_jrhc_chart_type", chart.getType());
        // A null detail-chart flag is sent as false, so the parameter is always a Boolean.
        printElement.setParameterValue("_jrhc_detail_chart_enabled", chart.getDetailChartEnabled() == null ? false : chart.getDetailChartEnabled());

        // The chart data comes from the embedded dataset when one exists, otherwise from the value
        // the expression produced in evaluateChart. With neither present, setChartData is not
        // called at all.
        if (fillData != null) {
            MultiAxisDataSource dataSource = fillData.getDataSource();
            setChartData(printElement, dataSource);
        } else if (multiAxisDataSourceExpression != null) {
            setChartData(printElement, multiAxisDataSource);
        }

        // Each setting becomes a PrintChartSetting tied to this print element.
        ListIterator<ChartFillSetting> it = fillSettings.listIterator();
        while (it.hasNext()) {
            ChartFillSetting fillSetting = it.next();
            PrintChartSetting printSetting = fillSetting.createPrintChartSetting(printElement);

            // previousIndex right after next gives the index of the setting just returned, so the
            // first setting is named c0, the second c1, and so on.
            String settingParamName = "c" + it.previousIndex();
            addChartSettingParameter(printElement, printSetting, settingParamName);
            
            // Converting string values of the chart properties into objects
            Map<String,Object> propertyValues = printSetting.getPropertyValues();
            // Settings without properties are skipped. For the rest, every String value is
            // replaced in place by HighChartsUtils.getConvertedPropertyValue. This happens after
            // addChartSettingParameter has already run, so that method sees the raw strings,
            // including the map name it passes to loadMapData.
            if (propertyValues.isEmpty()) continue;
            for (Entry<String, Object> entry : propertyValues.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String) {
                    propertyValues.put(entry.getKey(), HighChartsUtils.getConvertedPropertyValue(value));
                }
            }
        }

        // Hyperlink and interactivity parameters come after chart data and settings.
        setHyperlinkParameters(printElement);
        setInteractiveParameter(printElement);

        // Written only when every step above has returned without throwing.
        printElement.setParameterValue("_jrhc_final", true);
    }
    
    /**
     * Stores a PrintChartSetting under the prefixed name _jrhc_chart_setting_ followed by the
     * given suffix: c0 becomes _jrhc_chart_setting_c0, and a builder key such as _jrMap becomes
     * _jrhc_chart_setting__jrMap. Callers are setPrintChartParameters for declared settings,
     * setChartData for settings added by builders, and setHyperlinkParameters.
     */
    protected void addChartSettingParameter(JRGenericPrintElement printElement, PrintChartSetting printSetting, String settingParamName)
    {
        String paramName = "_jrhc_chart_setting_" + settingParamName;
        
        // Adding map data value if map is defined
        Map<String,Object> values = printSetting.getPropertyValues();
        // The lookup key is the parameter name without its six-character prefix, that is
        // mapDataName. Its value must be a String, and the loaded map content is stored under the
        // full _jrhc_mapDataName parameter. When several settings carry a map name, each later one
        // overwrites that parameter.
        if (values != null && values.containsKey("_jrhc_mapDataName".substring(6))) {
            printElement.setParameterValue(
                "_jrhc_mapDataName", 
                loadMapData((String) values.get("_jrhc_mapDataName".substring(6)))
            );            
        }
        
        printElement.setParameterValue(paramName, printSetting);

        if (log.isDebugEnabled()) {
            log.debug("added chart setting parameter " + paramName + " for "
                    + printSetting.getName());
        }
    }
    
    /**
     * Collects the row leaves once and decides whether rows hold date or time values. It then
     * builds ChartData with the builder chosen by the dataset type of the chart type. Builders may
     * register extra settings in chartDataOutput, which are turned into print parameters at the
     * end.
     */
    protected void setChartData(JRGenericPrintElement printElement, MultiAxisDataSource dataSource)
            throws JRException {
        ChartDataOutput chartDataOutput = new ChartDataOutput();
        
        // The rows are cut at the chart's row level, and the root is left out when rows have no
        // levels, so a chart without row levels gets an empty list here. The same list is shared
        // by every builder below.
        List<AxisLevelNode> rowLeaves = collectLeaves(dataSource, Axis.ROWS, chart.getRowLevel(), false);
        DateTime dateTime = getDateTimeSupport(dataSource, rowLeaves);
        boolean dateTimeSupported = dateTime != DateTime.NO;
        // Always set, for every dataset type, even though only DATETIME charts require a true
        // value.
        printElement.setParameterValue("_jrhc_datetime_supported", dateTimeSupported);
        
        ChartType chartType = getChartType();
        
        ChartData chartData;
        ChartType.DatasetType datasetType = chartType.getDatasetType();
        switch (datasetType) {
            case CATEGORY:
                chartData = createCategoryChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                break;
            case PIE:
                chartData = createPieChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                break;
            case DUAL_LEVEL_PIE:
                chartData = createDualLevelPieChartData(chartDataOutput, dataSource, rowLeaves);
                break;
            case DATETIME:
                // Time series cannot be built unless getDateTimeSupport returned DATE or TIME.
                // Otherwise JRRuntimeException is raised before any series exists.
                if (!dateTimeSupported) {
                    throw new JRRuntimeException("Time series charts should have a single row level with " + Date.class.getName() + " values");
                }
                
                if (ChartType.TIME_SERIES_HEAT_MAP.equals(chartType)) {
                    chartData = createTimeSeriesHeatMapChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                } else {
                    chartData = createDateTimeChartData(chartType, chartDataOutput, dataSource, rowLeaves);                    
                }
            
                // Set only when every non-null row value is a java.sql.Time, or the first row
                // level is declared with that type. The value written is always true at this
                // point.
                if (dateTime == DateTime.TIME) {
                    printElement.setParameterValue("_jrhc_time_x_values", dateTimeSupported);
                }
                break;
            case SCATTER:
                chartData = createScatterChartData(chartDataOutput, dataSource, rowLeaves);
                break;
            case BUBBLE:
                chartData = createBubbleChartData(chartDataOutput, dataSource, rowLeaves);
                break;
            case HEAT_MAP:
                chartData = createHeatMapChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                break;
            case TILE_MAP:
                chartData = createTileMapChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                break;
            case TREE_MAP:
                chartData = createTreeMapChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                break;
            case GAUGE:
                // The multi-level gauge takes one series per measure; other gauges take only the
                // first measure.
                if (ChartType.MULTI_LEVEL_GAUGE.equals(chartType)) {
                    chartData = createMultiLevelGaugeChartData(chartType, chartDataOutput, dataSource);
                } else {
                    chartData = createGaugeChartData(chartType, chartDataOutput, dataSource);
                }
                break;
            case MAP:
                chartData = createMapChartData(chartType, chartDataOutput, dataSource, rowLeaves);
                break;
            default:
                throw new JRRuntimeException("Unsupported dataset type "
                        + datasetType);
        }

        // The ChartData is attached before the builder-added settings, such as the map, gauge,
        // dual pie and treemap markers, are written as print parameters under their output keys.
        chartDataOutput.setChartData(chartData);
        for (Entry<String, PrintChartSetting> settingEntry : chartDataOutput.getChartSettings().entrySet()) {
            addChartSettingParameter(printElement, settingEntry.getValue(), settingEntry.getKey());
        }
    }

    /**
     * A missing or empty type falls back to the line chart. Any other string is resolved by
     * ChartType.getTypeForName.
     */
    protected ChartType getChartType() {
        String type = chart.getType();
        ChartType chartType;
        if (type == null || type.length() == 0) {
            chartType = ChartType.LINE_CHART;
        } else {
            chartType = ChartType.getTypeForName(type);
        }
        return chartType;
    }

    /**
     * Breadth-first walk from the axis root. Totals of regular levels are skipped. A node is kept
     * as soon as its depth reaches the requested depth; otherwise its children are queued, and a
     * childless node is kept as a leaf. For rows Country > City with depth 1, the country nodes
     * are returned. With depth null or negative, the walk goes down to the real leaves.
     */
    protected List<AxisLevelNode> collectLeaves(MultiAxisDataSource dataSource, Axis axis, Integer depth, boolean returnRoot) {
        List<AxisLevelNode> leaves = new ArrayList<>();
        LinkedList<AxisLevelNode> queue = new LinkedList<>();
        queue.add(dataSource.getAxisRootNode(axis));

        while (!queue.isEmpty()) {
            AxisLevelNode node = queue.removeFirst();
            
            // Total nodes of regular levels are dropped together with their whole subtree, so
            // subtotals never appear as categories or series.
            if (AxisLevel.Type.REGULAR == node.getLevel().getType() && node.isTotal()) {
                continue;
            }
            
            // A depth of 0 returns the root itself even when returnRoot is false, because the
            // root's depth is 0.
            if (depth != null && depth >= 0 && depth <= node.getLevel().getDepth()) {
                leaves.add(node);
            } else {
                List<? extends AxisLevelNode> children = node.getChildren();
                
                // An axis without levels has a root without children. The root is returned only
                // when returnRoot is true, which is how column-based builders get a single series
                // for charts without column levels.
                if (children == null || children.isEmpty()) {
                    if (AxisLevel.Type.ROOT != node.getLevel().getType() || returnRoot) {
                        leaves.add(node);
                    }
                } else {
                    // Each node's children are queued together, so siblings stay adjacent in the
                    // result. createDualLevelPieChartData relies on this when it groups leaves by
                    // parent.
                    queue.addAll(children);
                }
            }
        }

        return leaves;
    }

    /**
     * One category per row leaf, named by buildAxisLevelName with "<br>" between levels. Series
     * values are then filled in the same row order by addDataSeries, which sets no x values for
     * non-date charts, so the item position matches the category position.
     */
    protected ChartData createCategoryChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException {
        List<String> categoryNames = new ArrayList<>(rowLeaves.size());
        for (AxisLevelNode rowLeaf : rowLeaves) {
            String categoryName = buildAxisLevelName(rowLeaf,
                    "<br>", false);
            categoryNames.add(categoryName);
            if (log.isTraceEnabled()) {
                log.trace("added category " + categoryName);
            }
        }

        StandardChartData chartData = new StandardChartData();
        chartData.setXCategories(categoryNames);

        addDataSeries(chartType, chartDataOutput, dataSource, rowLeaves, chartData, false);
        return chartData;
    }
    
    /**
     * Rejects empty rows, empty columns and the absence of visible measures, in that order, each
     * with JRRuntimeException. It then builds the two category lists.
     */
    protected StandardChartData prepareMapChartData(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves, List<AxisLevelNode> columnLeaves, List<FillMeasure> fillMeasures) throws JRException {
        if (rowLeaves.isEmpty()) {
            throw new JRRuntimeException("No row level entries present");
        }
        if (columnLeaves.isEmpty()) {
            throw new JRRuntimeException("No column level entries present");
        }
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        StandardChartData chartData = getCategoriesChartData(chartDataOutput, dataSource, rowLeaves, columnLeaves);
        return chartData;
    }

    /**
     * Builds names for row leaves and column leaves with "<br>" between levels.
     */
    protected StandardChartData getCategoriesChartData(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves, List<AxisLevelNode> columnLeaves) throws JRException
    {
        List<String> xCategoryNames = new ArrayList<>(rowLeaves.size());
        for (AxisLevelNode rowLeaf : rowLeaves) {
            String categoryName = buildAxisLevelName(rowLeaf,
                    "<br>", false);
            xCategoryNames.add(categoryName);
            if (log.isTraceEnabled()) {
                log.trace("added x axis category " + categoryName);
            }
        }

        List<String> yCategoryNames = new ArrayList<>(columnLeaves.size());
        for (AxisLevelNode columnLeaf : columnLeaves) {
            String yCategoryName = buildAxisLevelName(columnLeaf,
                    "<br>", false);
            yCategoryNames.add(yCategoryName);
            if (log.isTraceEnabled()) {
                log.trace("added y axis category " + yCategoryName);
            }
        }

        StandardChartData chartData = new StandardChartData();
        // Axes are swapped on purpose relative to the names: column names become the x categories
        // and row names the y categories. This matches addHeatMapDataSeries, which uses the column
        // index as x and the row index as y.
        chartData.setXCategories(yCategoryNames);
        chartData.setYCategories(xCategoryNames);

        return chartData;
    }

    /**
     * Heat map: columns are cut at the chart's column level without the root. Data comes from the
     * first visible measure only.
     */
    protected ChartData createHeatMapChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException {
        List<AxisLevelNode> columnLeaves = collectLeaves(dataSource, Axis.COLUMNS, chart.getColumnLevel(), false);
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        StandardChartData chartData = prepareMapChartData(chartDataOutput, dataSource, rowLeaves, columnLeaves, fillMeasures);
        
        addHeatMapDataSeries(chartType, chartDataOutput, dataSource, rowLeaves, columnLeaves, chartData, fillMeasures);
        return chartData;
    }

    /**
     * Tile map: applies the same three emptiness checks as prepareMapChartData, but builds its
     * categories with buildMapChartData.
     */
    protected ChartData createTileMapChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException {
        List<AxisLevelNode> columnLeaves = collectLeaves(dataSource, Axis.COLUMNS, chart.getColumnLevel(), false);
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);

        if (rowLeaves.isEmpty()) {
            throw new JRRuntimeException("No row level entries present");
        }
        if (columnLeaves.isEmpty()) {
            throw new JRRuntimeException("No column level entries present");
        }
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        StandardChartData chartData = buildMapChartData(chartType, chartDataOutput, dataSource, rowLeaves, columnLeaves);
        
        addTileMapDataSeries(chartType, chartDataOutput, dataSource, rowLeaves, columnLeaves, chartData, fillMeasures);
        return chartData;
    }
    
    /**
     * Category names are taken only from leaves of depth 0 (empty name) or depth 1 (label, else a
     * String value). Leaves of other depths, and depth-1 leaves with neither a label nor a String
     * value, add no name. As in getCategoriesChartData, column names become the x categories and
     * row names the y categories.
     */
    protected StandardChartData buildMapChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves, List<AxisLevelNode> columnLeaves) throws JRException
    {
        List<String> xCategoryNames = new ArrayList<>(rowLeaves.size());
        for (AxisLevelNode rowLeaf : rowLeaves) {
            int leafDepth = rowLeaf.getLevel().getDepth();
            String xCategoryName = null;
            if (leafDepth == 0) {
                // the root node
                xCategoryName = "";
            } else if (leafDepth == 1) {
                xCategoryName = rowLeaf.getLabel() == null
                        ? (rowLeaf.getValue() instanceof String
                                ? (String) rowLeaf.getValue()
                                : null)
                        : rowLeaf.getLabel();
            }
            
            if (xCategoryName != null) {
                xCategoryNames.add(xCategoryName);
                if (log.isTraceEnabled()) {
                    log.trace("added x axis category " + xCategoryName);
                }
            }
        }
        
        List<String> yCategoryNames = new ArrayList<>(columnLeaves.size());
        for (AxisLevelNode columnLeaf : columnLeaves) {
            int leafDepth = columnLeaf.getLevel().getDepth();
            String yCategoryName = null;
            if (leafDepth == 0) {
                // the root node
                yCategoryName = "";
            } else if (leafDepth == 1) {
                yCategoryName = columnLeaf.getLabel() == null ?
                        (columnLeaf.getValue() instanceof String
                        ? (String) columnLeaf.getValue()
                        : null)
                        : columnLeaf.getLabel();
            }
            if (yCategoryName != null) {
                yCategoryNames.add(yCategoryName);
                if (log.isTraceEnabled()) {
                    log.trace("added y axis category " + yCategoryName);
                }
            }
        }
        
        StandardChartData chartData = new StandardChartData();
        chartData.setXCategories(yCategoryNames);
        chartData.setYCategories(xCategoryNames);
        
        return chartData;
    }
    
    /**
     * Map chart: only the absence of visible measures is rejected; empty rows or columns are
     * allowed here, unlike in the tile map. After the series are built, a _jrhc_map setting is
     * registered under the key _jrMap, so setChartData emits it as _jrhc_chart_setting__jrMap.
     */
    protected ChartData createMapChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException
    {
        List<AxisLevelNode> columnLeaves = collectLeaves(dataSource, Axis.COLUMNS, chart.getColumnLevel(), false);
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);

        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        StandardChartData chartData = buildMapChartData(chartType, chartDataOutput, dataSource, rowLeaves, columnLeaves);

        addMapDataSeries(chartType, chartDataOutput, dataSource, rowLeaves, columnLeaves, chartData, fillMeasures);

        StandardPrintChartSetting mapSetting = new StandardPrintChartSetting(
                "_jrhc_map");
        chartDataOutput.addChartSetting("_jrMap", mapSetting);

        return chartData;
    }
    
    /**
     * One series, s0, from the first visible measure. The type's data contributor sees a list
     * holding just that measure. The outer loop runs over columns and the inner loop over rows, so
     * 2 columns and 3 rows give items at (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). A null measure value
     * still creates an item with a null value.
     */
    protected void addHeatMapDataSeries(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves, List<AxisLevelNode> columnLeaves, StandardChartData chartData, List<FillMeasure> fillMeasures) {
        FillMeasure firstDataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + firstDataMeasure.getMeasure().getLabel() +
                    " for the heat map chart");
        }

        List<FillMeasure> dataMeasures = new ArrayList<>();
        dataMeasures.add(firstDataMeasure);
        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, dataMeasures);
        }

        int seriesCounter = 0;
        int colIdx = 0;
        StandardDataSeries series = new StandardDataSeries();
        series.setSeriesId("s" + (seriesCounter++));
        series.setName(firstDataMeasure.getMeasure().getName());
        applySeriesContributors(chartDataOutput, dataSource, null, series, firstDataMeasure);

        for (AxisLevelNode columnLeaf : columnLeaves) {
            int rowIdx = 0;
            for (AxisLevelNode rowLeaf : rowLeaves) {
                // Measure values are looked up per row and column leaf pair and indexed by the
                // measure's position in the full measure list.
                List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf, columnLeaf});
                ListIterator<FillMeasure> it = dataMeasures.listIterator();
                while (it.hasNext()) {
                    FillMeasure dataMeasure = it.next();
                    MeasureValue measureValue = measureValues.get(dataMeasure.getMeasureIndex());
                    Number value = (Number) measureValue.getValue();
                    StandardSeriesItem seriesItem = series.createItem();
                    seriesItem.setX(colIdx);
                    seriesItem.setY(rowIdx);
                    seriesItem.setValue(value);
                    applySeriesItemContributors(chartDataOutput, dataSource, series, seriesItem, dataMeasure, measureValues, rowLeaf, columnLeaf);

                    if (log.isTraceEnabled()) {
                        log.trace("added value " + value + " to series " + series);
                    }
                }
                rowIdx++;
            }
            colIdx++;
        }

        chartData.addSeries(series);
    }

    /**
     * Like the heat map, this builds one series, s0, from the first visible measure. Cells with a
     * null value are skipped while the row and column counters still advance. Coordinates come
     * from the leaf values when these are Numbers, otherwise from the running indexes.
     */
    protected void addTileMapDataSeries(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves, List<AxisLevelNode> columnLeaves, StandardChartData chartData, List<FillMeasure> fillMeasures) {
        FillMeasure firstDataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + firstDataMeasure.getMeasure().getLabel() +
                    " for the tilemap chart");
        }

        List<FillMeasure> dataMeasures = new ArrayList<>();
        dataMeasures.add(firstDataMeasure);
        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, dataMeasures);
        }

        int seriesCounter = 0;
        int colIdx = 0;
        StandardDataSeries series = new StandardDataSeries();
        series.setSeriesId("s" + (seriesCounter++));
        series.setName(firstDataMeasure.getMeasure().getName());
        applySeriesContributors(chartDataOutput, dataSource, null, series, firstDataMeasure);

        for (AxisLevelNode columnLeaf : columnLeaves) {
            int rowIdx = 0;
            for (AxisLevelNode rowLeaf : rowLeaves) {
                List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf, columnLeaf});
                ListIterator<FillMeasure> it = dataMeasures.listIterator();
                while (it.hasNext()) {
                    FillMeasure dataMeasure = it.next();
                    MeasureValue measureValue = measureValues.get(dataMeasure.getMeasureIndex());
                    Number value = (Number) measureValue.getValue();
                    if (value != null) {
                        StandardSeriesItem seriesItem = series.createItem();
                        // A non-Number leaf value fails the cast, and the catch falls back to the
                        // column index. A null leaf value casts without error, so x is then set to
                        // null rather than to the index.
                        try{
                            seriesItem.setX((Number)columnLeaf.getValue());
                        } catch (ClassCastException e){
                                seriesItem.setX(colIdx);
                        }
                        try{
                            seriesItem.setY((Number)rowLeaf.getValue());                   
                        } catch (ClassCastException e){
                            seriesItem.setY(rowIdx);                        
                        }
                        
                        seriesItem.setValue(value);
                        // The item name is the measure label when the value carries a measure with
                        // a label.
                        if (measureValue.getMeasure() != null && measureValue.getMeasure().getLabel() != null)
                        {
                            seriesItem.setName(measureValue.getMeasure().getLabel());
                        }
                        applySeriesItemContributors(chartDataOutput, dataSource, series, seriesItem, dataMeasure, measureValues, rowLeaf, columnLeaf);
                        // pointPadding is read after the contributors have run, so a series
                        // contributor can set it. It must be an Integer; any other type raises
                        // ChartException with the key tilemap.pointPadding.requires.integer.value.
                        Object pointPadding = seriesItem.getItemProperties().getPropertyValue("pointPadding");
                        if (pointPadding != null) {
                            try {
                                seriesItem.setPointPadding((Integer)pointPadding);
                            } catch (ClassCastException e) {
                                throw new ChartException("tilemap.pointPadding.requires.integer.value", (Object[])null);
                            }
                        }
                        
                        if (log.isTraceEnabled()) {
                            log.trace("added value " + value + " to series " + series);
                        }
                    } else {
                        if (log.isTraceEnabled()) {
                            log.trace("null value excluded from series " + series);
                        }
                    }
                }
                rowIdx++;
            }
            colIdx++;
        }

        chartData.addSeries(series);
    }

    /**
     * Unlike the heat and tile maps, this creates one series per measure in fillMeasures, with ids
     * s0, s1 ... in list order. Items are filled only for measures that report themselves visible.
     * Null cells are skipped, and coordinates use leaf values or indexes exactly as in
     * addTileMapDataSeries.
     */
    protected void addMapDataSeries(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource,
            List<AxisLevelNode> rowLeaves, List<AxisLevelNode> columnLeaves, StandardChartData chartData, List<FillMeasure> fillMeasures) {

        if (!fillMeasures.isEmpty()) {
            ChartDataOutputContributor dataContributor = chartType.getDataContributor();
            if (dataContributor != null) {
                List<FillMeasure> dataMeasures = new ArrayList<>();
                // Null and invisible entries are filtered out before the type's data contributor
                // sees the list.
                for (int i = 0; i < fillMeasures.size(); i++) {
                    if (fillMeasures.get(i) != null && fillMeasures.get(i).isVisible()) {
                        dataMeasures.add(fillMeasures.get(i));
                    }
                }
                dataContributor.contribute(fillContext, chartDataOutput, dataMeasures);
            }

            int seriesCounter = 0;
            for (int i = 0; i < fillMeasures.size(); i++) {
                FillMeasure dataMeasure = fillMeasures.get(i);
                StandardDataSeries series = new StandardDataSeries();
                series.setSeriesId("s" + (seriesCounter++));
                series.setName(dataMeasure.getMeasure().getName());
                applySeriesContributors(chartDataOutput, dataSource, null, series, dataMeasure);
                if (dataMeasure.isVisible()) {
                    int colIdx = 0;
                    for (AxisLevelNode columnLeaf : columnLeaves) {
                        int rowIdx = 0;
                        for (AxisLevelNode rowLeaf : rowLeaves) {
                            List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf, columnLeaf});
                            MeasureValue measureValue = measureValues.get(dataMeasure.getMeasureIndex());
                            Number value = (Number) measureValue.getValue();
                            if (value != null) {
                                StandardSeriesItem seriesItem = series.createItem();
                                try {
                                    seriesItem.setX((Number) columnLeaf.getValue());
                                } catch (ClassCastException e) {
                                    seriesItem.setX(colIdx);
                                }
                                try {
                                    seriesItem.setY((Number) rowLeaf.getValue());
                                } catch (ClassCastException e) {
                                    seriesItem.setY(rowIdx);
                                }
                                seriesItem.setValue(value);
                                if (measureValue.getMeasure() != null && measureValue.getMeasure().getLabel() != null) {
                                    seriesItem.setName(measureValue.getMeasure().getLabel());
                                }
                                applySeriesItemContributors(chartDataOutput, dataSource, series, seriesItem, dataMeasure, measureValues, rowLeaf, columnLeaf);
                            }
                            if (log.isTraceEnabled()) {
                                log.trace("added value " + value + " to series " + series);
                            }
                            rowIdx++;
                        }
                        colIdx++;
                    }
                }
                chartData.addSeries(series);
            }
        }
    }
    
    /**
     * Time-series heat map: no columns are used, so every row leaf is paired with nothing. The
     * flag chart.isHeatMapTimeSeriesChart is set on the output before the single series is built.
     */
    protected ChartData createTimeSeriesHeatMapChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException
    {
        if (rowLeaves.isEmpty()) {
            throw new JRRuntimeException("No row level entries present");
        }

        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        chartDataOutput.setChartProperty("chart.isHeatMapTimeSeriesChart", true);

        StandardChartData chartData = new StandardChartData();
        addTimeSeriesHeatMapDataSeries(chartType, chartDataOutput, dataSource, rowLeaves, chartData, fillMeasures);
        return chartData;
    }
    
    protected void addTimeSeriesHeatMapDataSeries(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves, StandardChartData chartData, List<FillMeasure> fillMeasures)
    {
        FillMeasure firstDataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + firstDataMeasure.getMeasure().getLabel() +
                    " for the heat map chart");
        }

        List<FillMeasure> dataMeasures = new ArrayList<>();
        dataMeasures.add(firstDataMeasure);
        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, dataMeasures);
        }

        // The report time zone parameter is used to shift timestamps to wall-clock time.
        TimeZone reportTimezone = (TimeZone) fillContext.getFiller().getParameterValue(net.sf.jasperreports.engine.JRParameter.REPORT_TIME_ZONE);
        if (log.isDebugEnabled()) {
            log.debug("Using timezone: " + reportTimezone);
        }

        StandardDataSeries series = new StandardDataSeries();
        series.setSeriesId("s0");
        series.setName(firstDataMeasure.getMeasure().getName());
        applySeriesContributors(chartDataOutput, dataSource, null, series, firstDataMeasure);

        // The calendar is fixed to UTC. Because the timestamp it receives has already been shifted
        // by the report zone offset, its HOUR_OF_DAY field reads the report-zone hour.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        
        for (AxisLevelNode rowLeaf : rowLeaves) {
            Object rowValue = rowLeaf.getValue();
            if (rowValue == null) {
                if (log.isDebugEnabled()) {
                    log.debug("ignoring null datetime row value");
                }
                continue;
            }

            List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf});
            ListIterator<FillMeasure> it = dataMeasures.listIterator();
            while (it.hasNext()) {
                FillMeasure dataMeasure = it.next();
                MeasureValue measureValue = measureValues.get(dataMeasure.getMeasureIndex());
                Number value = (Number) measureValue.getValue();
                StandardSeriesItem seriesItem = series.createItem();
                
                // The row value is cast to Date; getDateTimeSupport has already rejected rows with
                // non-Date values. For example, a timestamp whose UTC hour is 22, in a zone with
                // an offset of +7200000 ms, gives x = timestamp + 7200000 and y = 0.
                Date dateValue = (Date) rowValue;
                long timeValue = dateValue.getTime();
                int offset = reportTimezone.getOffset(timeValue);
                cal.setTimeInMillis(timeValue + offset);

                seriesItem.setX(timeValue + offset);
                seriesItem.setY(cal.get(Calendar.HOUR_OF_DAY));
                
                seriesItem.setValue(value);
                applySeriesItemContributors(chartDataOutput, dataSource, series, seriesItem, dataMeasure, measureValues, rowLeaf, null);

                if (log.isTraceEnabled()) {
                    log.trace("added value " + value + " to series " + series);
                }
            }
        }

        chartData.addSeries(series);

    }

    /**
     * One series per column leaf and visible measure, with ids running across all columns: 2
     * columns and 3 measures give s0..s5, where s0..s2 belong to the first column. Series are
     * named by buildSeriesName and added to chartData column by column, after their items are
     * filled. Each item carries the measure value as y. For date charts, x is the row timestamp
     * shifted by the report zone offset.
     */
    protected void addDataSeries(ChartType chartType,
            ChartDataOutput chartDataOutput,
            MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves,
            StandardChartData chartData, boolean isDatetime) {
        
        // The root is included when columns have no levels, so a chart without column levels still
        // gets one series per measure.
        List<AxisLevelNode> columnLeaves = collectLeaves(dataSource, Axis.COLUMNS, chart.getColumnLevel(), true);
        List<FillMeasure> dataMeasures = createFillMeasures(dataSource);

        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, dataMeasures);
        }

        // The time zone is only read for date charts; for category charts it stays null and is
        // never used.
        TimeZone reportTimezone = null;
        if (isDatetime) {
            reportTimezone = (TimeZone) fillContext.getFiller().getParameterValue(net.sf.jasperreports.engine.JRParameter.REPORT_TIME_ZONE);
        }
        
        int seriesCounter = 0;
        for (AxisLevelNode columnLeaf : columnLeaves) {
            List<StandardDataSeries> measureSeriesList = new ArrayList<>(dataMeasures.size());
            for (FillMeasure dataMeasure : dataMeasures) {
                String seriesName = buildSeriesName(columnLeaf, dataMeasure.getMeasure());

                StandardDataSeries series = new StandardDataSeries();
                series.setSeriesId("s" + (seriesCounter++));
                series.setName(seriesName);
                applySeriesContributors(chartDataOutput, dataSource, columnLeaf, series, dataMeasure);
                measureSeriesList.add(series);

                if (log.isDebugEnabled()) {
                    log.debug("added series " + series);
                }
            }
            
            for (AxisLevelNode rowLeaf : rowLeaves) {
                Object rowValue = rowLeaf.getValue();
                // Rows with a null date value are skipped for every measure; on category charts
                // null row values still produce items.
                if (isDatetime && rowValue == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("ignoring null datetime row value");
                    }
                    continue;
                }

                List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf, columnLeaf});
                ListIterator<FillMeasure> it = dataMeasures.listIterator();
                while (it.hasNext()) {
                    FillMeasure dataMeasure = it.next();
                    MeasureValue measureValue = measureValues.get(dataMeasure.getMeasureIndex());
                    Number value = (Number) measureValue.getValue();
                    // Measures and their series were created in the same order, so the iterator
                    // index picks the series for the current measure.
                    StandardDataSeries measureSeries = measureSeriesList.get(it.previousIndex());
                    StandardSeriesItem seriesItem = measureSeries.createItem();
                    seriesItem.setY(value);
                    if (isDatetime) {
                        Date dateValue = (Date) rowValue;
                        long timeValue = dateValue.getTime();
                        int offset = reportTimezone.getOffset(timeValue);
                        
                        seriesItem.setX(timeValue + offset);
                    }
                    applySeriesItemContributors(chartDataOutput, dataSource, measureSeries, seriesItem, dataMeasure, measureValues, rowLeaf, columnLeaf);

                    if (log.isTraceEnabled()) {
                        log.trace("added value " + value + " to series " + measureSeries);
                    }
                }
            }
            
            for (StandardDataSeries dataSeries : measureSeriesList) {
                chartData.addSeries(dataSeries);
            }
        }
    }

    /**
     * Wraps every measure with its index in the full measure list and its matching chart series,
     * and keeps only the visible ones. The index is never renumbered: with measures [hidden a, b],
     * measure b keeps index 1, which is where its value sits in every measure value list.
     */
    protected List<FillMeasure> createFillMeasures(MultiAxisDataSource dataSource) {
        List<? extends Measure> measures = dataSource.getMeasures();
        List<FillMeasure> dataMeasures = new ArrayList<>(measures.size());
        
        ListIterator<? extends Measure> it = measures.listIterator();
        while (it.hasNext())
        {
            Measure measure = it.next();
            FillChartSeries measureSeries = getChartSeriesForMeasure(measure);
            FillMeasure dataMeasure = new FillMeasure(measure, it.previousIndex(), measureSeries);
            if (dataMeasure.isVisible()) {
                dataMeasures.add(dataMeasure);
            }
        }
        
        return dataMeasures;
    }

    /**
     * Result of getDateTimeSupport: NO for non-date rows, DATE for Date values, TIME when all
     * values are java.sql.Time.
     */
    protected enum DateTime {
        NO, DATE, TIME
    }

    /**
     * Checks the row leaves first and falls back to level metadata when no leaf carries a non-null
     * value. Any leaf not at depth 1, or any non-null value that is not a Date, gives NO at once.
     * Null values are ignored.
     */
    protected DateTime getDateTimeSupport(MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) {
        boolean hadDateValues = false;
        boolean timeValues = true;
        for (AxisLevelNode rowLeaf : rowLeaves) {
            if (rowLeaf.getLevel().getDepth() != 1) {
                if (log.isDebugEnabled()) {
                    log.debug("found leaf of depth "
                            + rowLeaf.getLevel().getDepth()
                            + ", datetime not supported");
                }

                return DateTime.NO;
            }
            
            Object value = rowLeaf.getValue();
            if (value != null) {
                if (!(value instanceof Date)) {
                    if (log.isDebugEnabled()) {
                        log.debug("found leaf with value of type "
                                + value.getClass().getName()
                                + ", datetime not supported");
                    }

                    return DateTime.NO;
                }
                
                hadDateValues = true;
                // A single non-Time Date among the values turns the result into DATE.
                if (!(value instanceof java.sql.Time)) {
                    timeValues = false;
                }
            }
        }

        // When at least one Date value was seen, the answer comes from the values alone and the
        // level metadata is not consulted.
        if (hadDateValues) {
            return timeValues ? DateTime.TIME : DateTime.DATE;
        }

        // With no row levels the row leaf list is empty, so the loop above found nothing and the
        // result is DATE.
        List<? extends AxisLevel> rowLevels = dataSource.getAxisLevels(net.sf.jasperreports.engine.analytics.data.Axis.ROWS);
        if (rowLevels.size() < 1) {
            // we assume no dimension means time series, given that the other
            // checks have passed
            return DateTime.DATE;
        }

        // Several row levels are accepted only when the chart's row level is set to 0 or 1.
        // Otherwise leaves would sit below the first level, so the result is NO.
        if (rowLevels.size() > 1 && (chart.getRowLevel() == null || chart.getRowLevel() > 1)) {
            return DateTime.NO;
        }

        // Time is tested before Date because java.sql.Time is itself a Date subclass.
        Class<?> firstLevelType = rowLevels.get(0).getValueType();
        if (java.sql.Time.class.isAssignableFrom(firstLevelType)) {
            return DateTime.TIME;
        }
        
        if (java.util.Date.class.isAssignableFrom(firstLevelType)) {
            return DateTime.DATE;
        }
        
        return DateTime.NO;
    }

    /**
     * Shares addDataSeries with the category chart, but with isDatetime set, so items get
     * timestamp x values and no categories are set.
     */
    protected ChartData createDateTimeChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException
    {
        StandardChartData chartData = new StandardChartData();
        addDataSeries(chartType, chartDataOutput, dataSource, rowLeaves, chartData, true);
        return chartData;
    }

    /**
     * Depth 0 gives an empty name. Depth 1 gives the label, else the formatted value. Deeper
     * leaves walk up through regular levels, leaf first, inserting the separator between levels.
     * With values Paris under France and separator "<br>", the result is "Paris<br>France". A
     * labelled node ends the walk unless useParentLabels is true.
     */
    protected String buildAxisLevelName(AxisLevelNode leafNode, String levelSeparator, boolean useParentLabels) {
        String categoryName;
        int leafDepth = leafNode.getLevel().getDepth();
        if (leafDepth == 0) {
            // the root node
            categoryName = "";
        } else if (leafDepth == 1) {
            categoryName = leafNode.getLabel() == null ? formattedNodeValue(leafNode)
                    : leafNode.getLabel();
        } else {
            StringBuilder nameBuffer = new StringBuilder();
            AxisLevelNode node = leafNode;
            // The walk stops at the first node whose level is not regular, which is the root.
            while (node.getLevel().getType() == AxisLevel.Type.REGULAR) {
                if (nameBuffer.length() > 0) {
                    nameBuffer.append(levelSeparator);
                }
                
                if (node.getLabel() != null) {
                    nameBuffer.append(node.getLabel());
                    if (!useParentLabels) {
                        break;
                    }
                } else {
                    nameBuffer.append(formattedNodeValue(node));
                }
                
                node = node.getParent();
            }

            categoryName = nameBuffer.toString();
        }

        return categoryName;
    }

    /**
     * Null gives an empty string and Strings pass unchanged. Numbers and Dates use the formatter
     * from getNodeFormatter when one exists. Anything else, or a value without a formatter, goes
     * through String.valueOf.
     */
    protected String formattedNodeValue(AxisLevelNode node)
    {
        Object value = node.getValue();
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        
        if (value instanceof Number || value instanceof Date) {
            Format format = getNodeFormatter(node, value);
            if (format != null) {
                return format.format(value);
            }
        }
        
        return String.valueOf(value);
    }

    /**
     * The node's own pattern property wins; otherwise the default for the value's class is used. A
     * String pattern is turned into a number or date format by the filler, a Format instance is
     * used as is, and any other type is logged at debug level and ignored, leaving null.
     */
    protected Format getNodeFormatter(AxisLevelNode node, Object value)
    {
        Object formatPattern = null;
        PropertyValues nodeProperties = node.getNodePropertyValues();
        if (nodeProperties != null) {
            formatPattern = nodeProperties.getPropertyValue("pattern");
        }
        if (formatPattern == null) {
            formatPattern = defaultNodeValueFormatPattern(value.getClass());
        }

        Format format = null;
        if (formatPattern instanceof String) {
            String pattern = (String) formatPattern;
            if (value instanceof Number) {
                format = fillContext.getFiller().getNumberFormat(pattern);
            } else if (value instanceof Date) {
                format = fillContext.getFiller().getDateFormat(pattern);
            }
        } else if (formatPattern instanceof Format) {
            format = (Format) formatPattern;
        } else if (formatPattern != null) {
            if (log.isDebugEnabled()) {
                log.debug("node pattern property has unsupported type "
                        + formatPattern.getClass().getName());
            }
        }
        
        return format;
    }

    /**
     * Defaults are chosen by exact class equality, so subclasses of the four listed types get
     * none, and numbers never have a default pattern. Each default can be overridden through a
     * property on the component element, looked up via the filler's properties utility.
     */
    protected String defaultNodeValueFormatPattern(Class<? extends Object> valueType)
    {
        String defaultPattern = null;
        if (Date.class.equals(valueType)) {
            defaultPattern = fillContext.getFiller().getPropertiesUtil().getProperty(
                    fillContext.getComponentElement(),
                    "com.brirenex.jasperreports.highcharts.label.pattern.date",
                    "EEE MMM dd HH:mm:ss zzz yyyy");
        } else if (java.sql.Date.class.equals(valueType)) {
            defaultPattern = fillContext.getFiller().getPropertiesUtil().getProperty(
                    fillContext.getComponentElement(),
                    "com.brirenex.jasperreports.highcharts.label.pattern.sql.date",
                    HighchartsConstants.DEFAULT_FORMAT_PATTERN_SQL_DATE);
        } else if (java.sql.Timestamp.class.equals(valueType)) {
            defaultPattern = fillContext.getFiller().getPropertiesUtil().getProperty(
                    fillContext.getComponentElement(),
                    "com.brirenex.jasperreports.highcharts.label.pattern.sql.timestamp",
                    "yyyy-MM-dd HH:mm:ss.S");
        } else if (java.sql.Time.class.equals(valueType)) {
            defaultPattern = fillContext.getFiller().getPropertiesUtil().getProperty(
                    fillContext.getComponentElement(),
                    "com.brirenex.jasperreports.highcharts.label.pattern.sql.time",
                    HighchartsConstants.DEFAULT_FORMAT_PATTERN_SQL_TIME);
        }
        // A blank configured pattern counts as no pattern, so formattedNodeValue falls back to
        // String.valueOf.
        if (defaultPattern != null && defaultPattern.trim().isEmpty()) {
            defaultPattern = null;
        }
        
        return defaultPattern;
    }

    /**
     * The measure label comes first, then a space and the node values, leaf first, up to the first
     * labelled node. A root leaf gives just the measure label. For example, measure Sales with
     * column value North under an unlabelled EU gives "Sales North EU", while a labelled North
     * gives "Sales North".
     */
    protected String buildSeriesName(AxisLevelNode leafNode, Measure measure) {
        String seriesName;
        int leafDepth = leafNode.getLevel().getDepth();
        if (leafDepth == 0) {
            // the root node
            seriesName = measure.getLabel();
        } else {
            StringBuilder nameBuffer = new StringBuilder();
            nameBuffer.append(measure.getLabel());
            AxisLevelNode node = leafNode;
            while (node.getLevel().getType() == AxisLevel.Type.REGULAR) {
                nameBuffer.append(" ");
                if (node.getLabel() != null) {
                    nameBuffer.append(node.getLabel());
                    break;
                }
                nameBuffer.append(formattedNodeValue(node));
                node = node.getParent();
            }
            seriesName = nameBuffer.toString();
        }
        
        return seriesName;
    }

    /**
     * Pie: all visible measures go to the type's data contributor, but only the first one is
     * charted. Pairing each row leaf with the column root makes every slice a total across all
     * columns.
     */
    protected ChartData createPieChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException {
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, fillMeasures);
        }

        FillMeasure dataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + dataMeasure.getMeasure().getLabel() +
                    " for the pie chart");
        }

        AxisLevelNode columnRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.COLUMNS);

        StandardChartData chartData = new StandardChartData();
        StandardDataSeries series = createPieSeries(chartDataOutput, dataSource, rowLeaves, columnRoot, dataMeasure);
        chartData.addSeries(series);
        return chartData;
    }

    /**
     * Single series with the fixed id s, named by the measure label. It has one item per row leaf,
     * labelled with the level names joined by spaces.
     */
    protected StandardDataSeries createPieSeries(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource,
            List<AxisLevelNode> rowLeaves, AxisLevelNode columnNode, FillMeasure dataMeasure)
    {
        StandardDataSeries dataSeries = new StandardDataSeries();
        dataSeries.setSeriesId("s");
        dataSeries.setName(dataMeasure.getMeasure().getLabel());
        
        applySeriesContributors(chartDataOutput, dataSource, columnNode, dataSeries, dataMeasure);

        for (AxisLevelNode rowNode : rowLeaves) {
            String label = buildAxisLevelName(rowNode,
                    " ", false);
            createPieSeriesItem(chartDataOutput, dataSource, rowNode, columnNode, dataMeasure, dataSeries, label);
        }
        
        return dataSeries;
    }

    /**
     * Shared by the pie and the dual-level pie. The item name is the given label and y is the
     * measure value, which may be null.
     */
    protected StandardSeriesItem createPieSeriesItem(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource,
            AxisLevelNode rowNode, AxisLevelNode columnNode, FillMeasure dataMeasure, StandardDataSeries dataSeries, String label)
    {
        List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowNode, columnNode});
        Number value = (Number) measureValues.get(dataMeasure.getMeasureIndex()).getValue();
        if (log.isTraceEnabled()) {
            log.trace("adding value " + value + " for " + label);
        }

        StandardSeriesItem seriesItem = dataSeries.createItem();
        seriesItem.setName(label);
        seriesItem.setY(value);
        applySeriesItemContributors(chartDataOutput, dataSource, dataSeries, seriesItem, dataMeasure, measureValues, rowNode, columnNode);

        return seriesItem;
    }
    
    /**
     * Gauge: a single series s with one item read at the row root and column root, that is the
     * grand total of the first visible measure. A _jrhc_gauge setting is registered under the key
     * _jrGauge.
     */
    protected ChartData createGaugeChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource) {
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, fillMeasures);
        }

        FillMeasure dataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + dataMeasure.getMeasure().getLabel() +
                    " for the gauge chart");
        }

        AxisLevelNode columnRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.COLUMNS);
        AxisLevelNode rowRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.ROWS);

        StandardChartData chartData = new StandardChartData();
        StandardDataSeries series = createGaugeSeries(chartDataOutput, dataSource, rowRoot, columnRoot, dataMeasure, "s");
        chartData.addSeries(series);
        StandardPrintChartSetting gaugeSetting = new StandardPrintChartSetting(
        		"_jrhc_gauge");
        chartDataOutput.addChartSetting("_jrGauge", gaugeSetting);
        return chartData;
    }
    
    protected ChartData createMultiLevelGaugeChartData(ChartType chartType, ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource) {
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        // The multi-level gauge requires at least two visible measures, checked after the
        // emptiness check, and raises ChartException otherwise.
        if (fillMeasures.size() < 2) {
            throw new ChartException("multi.level.gauge.two.measures", (Object[])null);
        }

        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, fillMeasures);
        }

        AxisLevelNode columnRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.COLUMNS);
        AxisLevelNode rowRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.ROWS);

        StandardChartData chartData = new StandardChartData();
        
        // One gauge series per visible measure, with ids s0, s1 ... in measure order, each holding
        // the grand total of its measure.
        int measureCounter = 0;
        for (FillMeasure dataMeasure : fillMeasures) {
            String seriesId = "s" + (measureCounter++);
            StandardDataSeries series = createGaugeSeries(chartDataOutput, dataSource, rowRoot, columnRoot, dataMeasure, seriesId);
            chartData.addSeries(series);
        }
        
        StandardPrintChartSetting gaugeSetting = new StandardPrintChartSetting(
        		"_jrhc_gauge");
        chartDataOutput.addChartSetting("_jrGauge", gaugeSetting);
        return chartData;
    }

    /**
     * Series name is the measure label. The single item is labelled by buildAxisLevelName, which
     * gives an empty name for the root row node used by both gauge builders.
     */
    protected StandardDataSeries createGaugeSeries(ChartDataOutput chartDataOutput,
            MultiAxisDataSource dataSource,
            AxisLevelNode rowNode, AxisLevelNode columnNode,
            FillMeasure dataMeasure, String seriesId)
    {
        StandardDataSeries dataSeries = new StandardDataSeries();

        dataSeries.setSeriesId(seriesId);
        String seriesLabel = dataMeasure.getMeasure().getLabel();
        dataSeries.setName(seriesLabel);

        applySeriesContributors(chartDataOutput, dataSource, columnNode, dataSeries, dataMeasure);

        String label = buildAxisLevelName(rowNode,
                " ", false);
        
        createGaugeSeriesItem(chartDataOutput, dataSource, rowNode, columnNode, dataMeasure, dataSeries, label);
        
        return dataSeries;
    }

    /**
     * Same steps as createPieSeriesItem: the value is read at the given row and column nodes, then
     * the contributors run on the new item.
     */
    protected StandardSeriesItem createGaugeSeriesItem(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource,
            AxisLevelNode rowNode, AxisLevelNode columnNode, FillMeasure dataMeasure, StandardDataSeries dataSeries, String label)
    {
        List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowNode, columnNode});
        Number value = (Number) measureValues.get(dataMeasure.getMeasureIndex()).getValue();
        
        if (log.isTraceEnabled()) {
            log.trace("adding value " + value + " for " + label);
        }

        StandardSeriesItem seriesItem = dataSeries.createItem();
        seriesItem.setName(label);
        seriesItem.setY(value);
        applySeriesItemContributors(chartDataOutput, dataSource, dataSeries, seriesItem, dataMeasure, measureValues, rowNode, columnNode);

        return seriesItem;
    }

    /**
     * Two series share the first visible measure: parent series sp has one item per distinct
     * parent of the row leaves, and child series sc has one item per leaf. Consecutive leaves with
     * the same parent form one group. The parent item gets the group size as _jrChildCount. For
     * leaves Paris and Lyon under France followed by Rome under Italy, this gives France with
     * count 2 and Italy with count 1.
     */
    protected ChartData createDualLevelPieChartData(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource,
            List<AxisLevelNode> rowLeaves) throws JRException
    {
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        FillMeasure dataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + dataMeasure.getMeasure().getLabel() +
                    " for the dual pie chart");
        }

        // Only the first leaf's depth is checked. A root leaf has no parent to group by, so depth
        // 0 is rejected.
        if (!rowLeaves.isEmpty()) {
            int rowDepth = rowLeaves.get(0).getLevel().getDepth();
            if (rowDepth == 0) {
                throw new JRRuntimeException("Row level depth needs to be at least 1");
            }
        }
        
        AxisLevelNode columnRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.COLUMNS);

        StandardChartData chartData = new StandardChartData();
        
        // parent series
        StandardDataSeries parentSeries = new StandardDataSeries();
        // Both series get contributors at series level without a column node.
        parentSeries.setSeriesId("sp");
        parentSeries.setName(dataMeasure.getMeasure().getLabel());
        applySeriesContributors(chartDataOutput, dataSource, null, parentSeries, dataMeasure);
        
        // child series
        StandardDataSeries childSeries = new StandardDataSeries();
        childSeries.setSeriesId("sc");
        childSeries.setName(dataMeasure.getMeasure().getLabel());
        applySeriesContributors(chartDataOutput, dataSource, null, childSeries, dataMeasure);
        
        // fill series
        AxisLevelNode parentNode = null;
        StandardSeriesItem parentSeriesItem = null;
        int parentChildCount = 0;
        for (AxisLevelNode rowNode : rowLeaves) {
            AxisLevelNode currentParentNode = rowNode.getParent();
            // A new group starts whenever the parent differs from the previous leaf's parent,
            // compared with equals. The count for the group just finished is written before the
            // next parent item is created.
            if (parentNode == null || !parentNode.equals(currentParentNode)) {
                if (parentSeriesItem != null)
                {
                    parentSeriesItem.getItemProperties().setProperty("_jrChildCount", parentChildCount);
                }
                parentNode = currentParentNode;
                parentChildCount = 0;
                
                String label;
                // Leaves on the first level have the root as parent, and that slice takes the
                // localized totals label from getMessage.
                if (parentNode.getLevel().getType() == AxisLevel.Type.ROOT) {
                    label = getMessage("com.brirenex.jasperreports.highcharts.totals.level.label");
                } else {
                    label = buildAxisLevelName(parentNode,
                            ", ", false);
                }
                
                parentSeriesItem = createPieSeriesItem(chartDataOutput, dataSource, parentNode, columnRoot, dataMeasure, parentSeries, label);
            }
            parentChildCount++;
            
            String label = buildAxisLevelName(rowNode,
                    ", ", false);
            createPieSeriesItem(chartDataOutput, dataSource, rowNode, columnRoot, dataMeasure, childSeries, label);
        }
        
        // The last group's count is written after the loop, since no later parent change triggers
        // it.
        if (parentSeriesItem != null)
        {
            parentSeriesItem.getItemProperties().setProperty("_jrChildCount", parentChildCount);
        }
        
        chartData.addSeries(parentSeries);
        chartData.addSeries(childSeries);

        // Registered under _jrDualPie, so setChartData emits it as _jrhc_chart_setting__jrDualPie.
        StandardPrintChartSetting dualPieSetting = new StandardPrintChartSetting(
        		"_jrhc_dual_pie");
        chartDataOutput.addChartSetting("_jrDualPie", dualPieSetting);
        return chartData;
    }
    
    /**
     * Scatter: exactly two visible measures are required, the first for x and the second for y,
     * and their labels become the axis titles. One series is built per column leaf, and each row
     * leaf adds an item named by its row levels. Rows with a null x are skipped, while a null y
     * still creates an item.
     */
    protected ChartData createScatterChartData(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException
    {
        List<? extends Measure> measures = dataSource.getMeasures();
        if (measures == null || measures.isEmpty()) {
            throw new JRException("Could not find any measures inside the provided data source");
        }

        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        // An empty measure list already failed with JRException above; here a count of visible
        // measures other than two raises ChartException with a key naming the problem.
        if (fillMeasures.size() < 2) 
        {
            throw new ChartException("scatter.requires.two.measures", (Object[])null);
        }
        if (fillMeasures.size() > 2) {
            throw new ChartException("scatter.more.than.two.measures", (Object[])null);
        }
        FillMeasure xMeasure = fillMeasures.get(0);
        FillMeasure dataMeasure = fillMeasures.get(1);

        if (log.isDebugEnabled()) {
            log.debug("using measure " + xMeasure.getMeasure().getName() +
                    " as x and " + dataMeasure.getMeasure().getName() + " as y");
        }

        String xMeasureLabel = xMeasure.getMeasure().getLabel();
        String yMeasureLabel = dataMeasure.getMeasure().getLabel();
        chartDataOutput.setChartProperty("xAxis.title.text", xMeasureLabel);
        chartDataOutput.setChartProperty("yAxis.title.text", yMeasureLabel);

        StandardChartData chartData = new StandardChartData();

        // The tooltip header shows the point name only when rows have levels; otherwise every item
        // would be named after the root, so the header is set to an empty string.
        boolean hasRowLevels = !rowLeaves.isEmpty() && rowLeaves.get(0).getLevel().getDepth() > 0;
        if (hasRowLevels) {
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.headerFormat", "{point.key}<br/>");
        } else {
        	chartDataOutput.setChartProperty("plotOptions.series.tooltip.headerFormat", "");
        }
        
        // The root is included, so without column levels the first element is the root at depth 0
        // and hasColumnSeries is false.
        List<AxisLevelNode> columnLeaves = collectLeaves(dataSource, Axis.COLUMNS, chart.getColumnLevel(), true);
        boolean hasColumnSeries = columnLeaves.get(0).getLevel().getDepth() > 0;

        // With column series the tooltip starts with the coloured series name. Without them the
        // legend is turned off and only the two measure lines are shown.
        if (hasColumnSeries) {
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.pointFormat",
                    "<span style=\"color:{series.color}\">{series.name}</span> <br/>"
                        + xMeasureLabel + ": <b>{point.x}</b><br/>"
                        + yMeasureLabel + ": <b>{point.y}</b>");
        } else {
            chartDataOutput.setChartProperty("legend.enabled", false);
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.pointFormat",
                    xMeasureLabel + ": <b>{point.x}</b><br/>"
                        + yMeasureLabel + ": <b>{point.y}</b>");
        }

        int seriesCounter = 0;
        for (AxisLevelNode columnLeaf : columnLeaves) {
            List<StandardDataSeries> measureSeriesList = new ArrayList<>(measures.size());
            // Series are named by their column levels when columns exist, otherwise by the y
            // measure label.
            String seriesName = hasColumnSeries ? buildAxisLevelName(columnLeaf, " ", false) : yMeasureLabel;

            StandardDataSeries series = new StandardDataSeries();
            series.setSeriesId("s" + (seriesCounter++));
            series.setName(seriesName);
            applySeriesContributors(chartDataOutput, dataSource, columnLeaf, series, dataMeasure);
            measureSeriesList.add(series);

            if (log.isDebugEnabled()) {
                log.debug("added series " + series);
            }

            for (AxisLevelNode rowLeaf : rowLeaves) {
                String rowName = buildAxisLevelName(rowLeaf,
                        " ", false);

                List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf, columnLeaf});
                MeasureValue xMeasureValue = measureValues.get(xMeasure.getMeasureIndex());
                Number xValue = (Number) xMeasureValue.getValue();
                // A row with a null x value has no position, so it is left out of the series
                // entirely.
                if (xValue == null) {
                    continue;
                }
                
                MeasureValue measureValue = measureValues.get(dataMeasure.getMeasureIndex());
                Number yValue = (Number) measureValue.getValue();

                StandardSeriesItem seriesItem = series.createItem();
                seriesItem.setX(xValue);
                seriesItem.setY(yValue);
                seriesItem.setName(rowName);
                
                applySeriesItemContributors(chartDataOutput, dataSource, series, seriesItem, dataMeasure, measureValues, rowLeaf, columnLeaf);
                
                if (log.isTraceEnabled()) {
                    log.trace("added value " + yValue + " with label " + rowName + " to series " + series);
                }
            }

            for (StandardDataSeries dataSeries : measureSeriesList) {
                chartData.addSeries(dataSeries);
            }
        }

        return chartData;
    }

    /**
     * Bubble: like the scatter chart, but with exactly three visible measures for x, y and z
     * (bubble size). The y measure supplies the series and item contributors, and the tooltip
     * lists all three values.
     */
    protected ChartData createBubbleChartData(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException
    {
        List<? extends Measure> measures = dataSource.getMeasures();
        if (measures == null || measures.isEmpty()) {
            throw new JRException("Could not find any measures inside the provided data source");
        }

        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        // Fewer or more than three visible measures each raise ChartException with their own
        // message key.
        if (fillMeasures.size() < 3) 
        {
            throw new ChartException("bubble.requires.three.measures", (Object[])null);
        }
        if (fillMeasures.size() > 3) {
            throw new ChartException("bubble.more.than.three.measures", (Object[])null);
        }
        FillMeasure xMeasure = fillMeasures.get(0);
        FillMeasure yMeasure = fillMeasures.get(1);
        FillMeasure zMeasure = fillMeasures.get(2);

        if (log.isDebugEnabled()) {
            log.debug("using measure " + xMeasure.getMeasure().getName() +
                    " as x, " + yMeasure.getMeasure().getName() + " as y and " +
                    zMeasure.getMeasure().getName() + " as z");
        }

        String xMeasureLabel = xMeasure.getMeasure().getLabel();
        String yMeasureLabel = yMeasure.getMeasure().getLabel();
        String zMeasureLabel = zMeasure.getMeasure().getLabel();
        
        chartDataOutput.setChartProperty("xAxis.title.text", xMeasureLabel);
        chartDataOutput.setChartProperty("yAxis.title.text", yMeasureLabel);

        boolean hasRowLevels = !rowLeaves.isEmpty() && rowLeaves.get(0).getLevel().getDepth() > 0;
        if (hasRowLevels) {
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.headerFormat", "{point.key}<br/>");
        } else {
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.headerFormat", "");
        }
        
        List<AxisLevelNode> columnLeaves = collectLeaves(dataSource, Axis.COLUMNS, chart.getColumnLevel(), true);
        boolean hasColumnSeries = columnLeaves.get(0).getLevel().getDepth() > 0;

        if (hasColumnSeries) {
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.pointFormat",
                    "<span style=\"color:{series.color}\">{series.name}</span> <br/>"
                        + xMeasureLabel + ": <b>{point.x}</b><br/>"
                        + yMeasureLabel + ": <b>{point.y}</b><br/>"
                        + zMeasureLabel + ": <b>{point.z}</b>");
        } else {
            chartDataOutput.setChartProperty("legend.enabled", false);
            chartDataOutput.setChartProperty("plotOptions.series.tooltip.pointFormat",
                    xMeasureLabel + ": <b>{point.x}</b><br/>"
                    + yMeasureLabel + ": <b>{point.y}</b><br/>"
                    + zMeasureLabel + ": <b>{point.z}</b>");
        }
        
        StandardChartData chartData = new StandardChartData();
        
        int seriesCounter = 0;
        for (AxisLevelNode columnLeaf : columnLeaves) {
            List<StandardDataSeries> measureSeriesList = new ArrayList<>(measures.size());
            String seriesName;
            seriesName = hasColumnSeries ? buildAxisLevelName(columnLeaf, " ", false) : yMeasureLabel;

            StandardDataSeries series = new StandardDataSeries();
            series.setSeriesId("s" + (seriesCounter++));
            series.setName(seriesName);
            // Contributors run for the y measure, so a chart series matching the x or z measure
            // does not contribute to this series.
            applySeriesContributors(chartDataOutput, dataSource, columnLeaf, series, yMeasure);
            measureSeriesList.add(series);

            if (log.isDebugEnabled()) {
                log.debug("added series " + series);
            }

            for (AxisLevelNode rowLeaf : rowLeaves) {
                String rowName = buildAxisLevelName(rowLeaf,
                        " ", false);

                List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {rowLeaf, columnLeaf});
                MeasureValue xMeasureValue = measureValues.get(xMeasure.getMeasureIndex());
                Number xValue = (Number) xMeasureValue.getValue();
                if (xValue == null) {
                    continue;
                }
                
                MeasureValue measureValue = measureValues.get(yMeasure.getMeasureIndex());
                Number yValue = (Number) measureValue.getValue();

                MeasureValue zMeasureValue = measureValues.get(zMeasure.getMeasureIndex());
                Number zValue = (Number) zMeasureValue.getValue();

                StandardSeriesItem seriesItem = series.createItem();
                seriesItem.setX(xValue);
                seriesItem.setY(yValue);
                seriesItem.setZ(zValue);
                seriesItem.setName(rowName);
                applySeriesItemContributors(chartDataOutput, dataSource, series, seriesItem, yMeasure, measureValues, rowLeaf, columnLeaf);

                if (log.isTraceEnabled()) {
                    log.trace("added value " + yValue + " with label " + rowName + " to series "
                            + series);
                }
            }

            for (StandardDataSeries dataSeries : measureSeriesList) {
                chartData.addSeries(dataSeries);
            }
        }

        return chartData;
    }

    /**
     * Treemap: the first visible measure sizes the items. For DUAL_MEASURE_TREE_MAP with at least
     * two measures, the second supplies color values. Ancestors of the row leaves become items
     * too, linked by parent id. A _jrhc_treemap setting is registered under _jrTreemap.
     */
    protected ChartData createTreeMapChartData(ChartType chartType, ChartDataOutput chartDataOutput,
            MultiAxisDataSource dataSource, List<AxisLevelNode> rowLeaves) throws JRException
    {
        List<FillMeasure> fillMeasures = createFillMeasures(dataSource);
        if (fillMeasures.isEmpty()) {
            throw new JRRuntimeException("Could not find any visible measures in the data source");
        }

        ChartDataOutputContributor dataContributor = chartType.getDataContributor();
        if (dataContributor != null) {
            dataContributor.contribute(fillContext, chartDataOutput, fillMeasures);
        }

        FillMeasure dataMeasure = fillMeasures.get(0);
        if (log.isDebugEnabled()) {
            log.debug("Using measure " + dataMeasure.getMeasure().getLabel() +
                    " for the treemap chart");
        }
        FillMeasure colorMeasure = null;
        // When the dual-measure type has only one visible measure, colorMeasure stays null and the
        // chart is built without color values.
        if (chartType == ChartType.DUAL_MEASURE_TREE_MAP && fillMeasures.size() >= 2) {
            colorMeasure = fillMeasures.get(1);
        }

        AxisLevelNode columnRoot = dataSource.getAxisRootNode(net.sf.jasperreports.engine.analytics.data.Axis.COLUMNS);

        StandardChartData chartData = new StandardChartData();
        StandardDataSeries dataSeries = new StandardDataSeries();
        
        dataSeries.setSeriesId("s");
        dataSeries.setName(dataMeasure.getMeasure().getLabel());
        
        // The color measure's label becomes the color axis name, the legend title and a
        // colorMeasureName series property.
        if (colorMeasure != null) {
            String colorLabel = colorMeasure.getMeasure().getLabel();
            chartDataOutput.setChartProperty("colorAxis.name", colorLabel);
            chartDataOutput.setChartProperty("legend.title.text", colorLabel);
            dataSeries.getSeriesProperties().setProperty("colorMeasureName", colorLabel);
        }
        applySeriesContributors(chartDataOutput, dataSource, columnRoot, dataSeries, dataMeasure);
        
        // nodeIds records the ids of ancestor items, so each ancestor is emitted once. idSequence
        // hands out ids 0, 1, 2 ... The stack of node and distance-from-leaf pairs is sized by the
        // number of row levels.
        Map<AxisLevelNode,String> nodeIds = new HashMap<>();
        AtomicInteger idSequence = new AtomicInteger();
        Deque<Pair<AxisLevelNode,Integer>> parentStack = new ArrayDeque<>(dataSource.getAxisLevels(Axis.ROWS).size());
        for (AxisLevelNode rowNode : rowLeaves) {
            parentStack.push(new Pair<>(rowNode, 0));
            
            while (!parentStack.isEmpty()) {
                Pair<AxisLevelNode,Integer> entry = parentStack.pop();
                AxisLevelNode node = entry.first();
                AxisLevelNode parent = node.getParent();
                String parentId = null;
                // A node must wait until its regular parent has an id: it is pushed back with the
                // parent on top at distance + 1. For Paris and Lyon under France, this emits
                // France (id 0, no parent), then Paris (id 1, parent 0), then Lyon (id 2, parent
                // 0). With ONE_PARENT_TREE_MAP only the leaf looks up its parent, so ancestors get
                // no parent and the tree is at most two levels deep.
                if (parent.getLevel().getType() == AxisLevel.Type.REGULAR && (chartType != ChartType.ONE_PARENT_TREE_MAP || entry.second() == 0)) {
                    parentId = nodeIds.get(parent);
                    if (parentId == null) {
                        // the parent item has to be created first
                        parentStack.push(entry);
                        parentStack.push(new Pair<>(parent, entry.second() + 1));
                        continue;
                    }
                }
                
                String id = Integer.toString(idSequence.getAndIncrement());
                // Only ancestors (distance > 0) are recorded. Leaves are never looked up as
                // parents, so recording them is unnecessary.
                if (entry.second() > 0) {
                    nodeIds.put(node, id);
                }

                String name = node.getLabel() == null
                        ? formattedNodeValue(node)
                        : node.getLabel();
                // The full name uses parent labels as well, joined by commas, leaf first, for
                // example "Paris, France". The item value is read at this node and the column
                // root.
                String fullName = buildAxisLevelName(node, ", ", true);
                List<? extends MeasureValue> measureValues = dataSource.getMeasureValues(new AxisLevelNode[] {node, columnRoot});
                Number value = (Number) measureValues.get(dataMeasure.getMeasureIndex()).getValue();
                if (log.isTraceEnabled()) {
                    log.trace("adding value " + value + " for " + name);
                }
                
                StandardSeriesItem seriesItem = dataSeries.createItem();
                seriesItem.setName(name);
                seriesItem.setFullName(fullName);
                seriesItem.setValue(value);
                seriesItem.setId(id);
                seriesItem.setParent(parentId);
                
                if (colorMeasure != null) {
                    Number colorValue = (Number) measureValues.get(colorMeasure.getMeasureIndex()).getValue();
                    seriesItem.setColorValue(colorValue);
                }

                applySeriesItemContributors(chartDataOutput, dataSource, dataSeries, seriesItem, dataMeasure, measureValues, node, columnRoot);
            }
        }

        chartData.addSeries(dataSeries);

        StandardPrintChartSetting treemapSetting = new StandardPrintChartSetting(
        		"_jrhc_treemap");
        chartDataOutput.addChartSetting("_jrTreemap", treemapSetting);
        return chartData;
    }

    /**
     * First copies the measure's own series properties onto the series, then lets the matching
     * chart series contribute. At series level the input has no row node and no measure values, so
     * MEASURE properties fail and BUCKET properties on the row axis evaluate to null.
     */
    protected void applySeriesContributors(ChartDataOutput chartDataOutput,
            MultiAxisDataSource dataSource, AxisLevelNode columnNode,
            StandardDataSeries dataSeries, FillMeasure dataMeasure)
    {
        for (Entry<String, Object> property : dataMeasure.getSeriesProperties().entrySet()) {
            dataSeries.getSeriesProperties().setProperty(property.getKey(), property.getValue());
        }
        
        // Measures without a matching chart series get no contributor call.
        if (dataMeasure.getChartSeries() != null) {
            SeriesContributorInputData baseInputData = createContributorBaseInputData(dataSource, null, columnNode,
                    dataMeasure.getMeasure(), null);
            SeriesContributorChartData contributorChartData = createSeriesContributorChartData(chartDataOutput, dataSeries, null);
            dataMeasure.getChartSeries().contributeToSeries(baseInputData, contributorChartData);
        }
    }

    /**
     * Item-level contribution with the full context: row node, column node and the measure values
     * of that cell, so MEASURE and BUCKET properties can be resolved.
     */
    protected void applySeriesItemContributors(ChartDataOutput chartDataOutput, MultiAxisDataSource dataSource,
            StandardDataSeries dataSeries, StandardSeriesItem seriesItem, FillMeasure dataMeasure,
            List<? extends MeasureValue> measureValues, AxisLevelNode rowNode, AxisLevelNode columnNode)
    {
        if (dataMeasure.getChartSeries() != null) {
            SeriesContributorInputData baseInputData = createContributorBaseInputData(dataSource, rowNode, columnNode,
                    dataMeasure.getMeasure(), measureValues);
            SeriesContributorChartData contributorChartData = createSeriesContributorChartData(chartDataOutput, dataSeries, seriesItem);
            dataMeasure.getChartSeries().contributeToSeriesItem(baseInputData, contributorChartData);
        }
    }
    
    /**
     * First series in declaration order whose matches accepts the measure, or null when none does.
     */
    protected FillChartSeries getChartSeriesForMeasure(Measure measure)
    {
        FillChartSeries measureSeries = null;
        for (FillChartSeries chartSeries : fillSeriesList)
        {
            if (chartSeries.matches(measure)) {
                measureSeries = chartSeries;
                break;
            }
        }
        return measureSeries;
    }
    
    /**
     * The property value names a level, optionally followed by a dot and a node property. For
     * example, "Country.code" reads the code property of the Country ancestor, and "Country" reads
     * that node's value. The level is located by name, and the current node of its axis is walked
     * up to the level's depth.
     */
    protected Object evaluateSeriesLevelValue(SeriesContributorInputData contributorInputData, ChartSeriesProperty property)
    {
        String seriesPropertyValue = property.getValue();
        String levelName;
        String levelProperty;
        // Only the first dot splits the value. A value that starts with a dot (index 0) is treated
        // as a whole level name.
        int sepIdx = seriesPropertyValue.indexOf(".");
        if (sepIdx > 0) {
            levelName = seriesPropertyValue.substring(0, sepIdx);
            levelProperty = seriesPropertyValue.substring(sepIdx + ".".length());
        } else {
            levelName = seriesPropertyValue;
            levelProperty = null;
        }
        if (log.isTraceEnabled()) {
            log.trace("evaluating level value for " + levelName + ", property "
                    + levelProperty + " at nodes "
                    + contributorInputData.getCurrentNode(Axis.ROWS) + ", "
                    + contributorInputData.getCurrentNode(Axis.COLUMNS));
        }

        AxisLevel level = locateLevel(contributorInputData.getDataSource(), levelName);
        AxisLevelNode currentAxisNode = contributorInputData.getCurrentNode(level.getAxis());
        Object value;
        // There is nothing to read when the context has no node on the level's axis or sits above
        // the level, as at series level or at a root column. The result is then null rather than
        // an error.
        if (currentAxisNode == null || currentAxisNode.getLevel().getDepth() < level.getDepth())
        {
            // the series context is not on the level's axis or is above the level
            value = null;
        }
        else
        {
            AxisLevelNode levelNode = currentAxisNode;
            // One parent step per depth difference: a City node at depth 2 reaches the Country
            // level at depth 1 in one step.
            for (int idx = currentAxisNode.getLevel().getDepth(); idx > level.getDepth(); --idx)
            {
                levelNode = levelNode.getParent();
            }
            
            if (levelProperty == null)
            {
                value = levelNode.getValue();
            }
            else
            {
                PropertyValues propertyValues = levelNode.getNodePropertyValues();
                // A missing property on the level node is an error, unlike a missing node. A found
                // value is converted through HighChartsUtils.getConvertedPropertyValue.
                if (propertyValues == null || !propertyValues.getPropertyNames().contains(levelProperty))
                {
                    throw new JRRuntimeException("Property " + levelProperty + " not found on level " + levelName);
                }
                value = HighChartsUtils.getConvertedPropertyValue(propertyValues.getPropertyValue(levelProperty));
            }
        }

        if (log.isTraceEnabled())
        {
            log.trace("level property " + property.getName() + " evaluated to " + value);
        }
        return value;
    }

    /**
     * Rows are searched first, so a name present on both axes resolves to the row level. A name
     * found on neither axis raises JRRuntimeException.
     */
    protected AxisLevel locateLevel(MultiAxisDataSource dataSource, String levelName)
    {
        AxisLevel level = locateLevel(dataSource, levelName, net.sf.jasperreports.engine.analytics.data.Axis.ROWS);
        if (level == null)
        {
            level = locateLevel(dataSource, levelName, net.sf.jasperreports.engine.analytics.data.Axis.COLUMNS);
        }
        if (level == null)
        {
            throw new JRRuntimeException("Level " + levelName + " not found in data source");
        }
        
        return level;
    }

    /**
     * Exact, case-sensitive name match, returning the first level found or null.
     */
    protected AxisLevel locateLevel(MultiAxisDataSource dataSource, String levelName, Axis axis)
    {
        AxisLevel level = null;
        for (AxisLevel axisLevel : dataSource.getAxisLevels(axis))
        {
            if (axisLevel.getName().equals(levelName))
            {
                level = axisLevel;
                break;
            }
        }
        return level;
    }

    /**
     * Reads another measure's value in the current cell, found by measure name. Invisible measures
     * are included, since measureValues covers every measure. At series level measureValues is
     * null, which is reported as an error naming the property, and an unknown name is an error
     * too.
     */
    protected Object evaluateSeriesMeasureValue(SeriesContributorInputData contributorInputData, ChartSeriesProperty property, List<? extends MeasureValue> measureValues)
    {
        if (measureValues == null)
        {
            throw new JRRuntimeException("Measure series contributor properties are not available at series level for property "
                    + property.getName());
        }
        
        String seriesPropertyValue = property.getValue();

        MeasureValue propertyMeasureValue = null;
        for (MeasureValue measureValue : measureValues)
        {
            if (measureValue.getMeasure().getName().equals(seriesPropertyValue)) {
                propertyMeasureValue = measureValue;
                break;
            }
        }
        
        if (propertyMeasureValue == null)
        {
            throw new JRRuntimeException("Measure " + seriesPropertyValue + " not found for series contributor property "
                    + property.getName());
        }

        Object value = HighChartsUtils.getConvertedPropertyValue(propertyMeasureValue.getValue());
        if (log.isTraceEnabled())
        {
            log.trace("evaluated measure value " + seriesPropertyValue + " for property " + property.getName() 
                    + " at nodes "
                    + contributorInputData.getCurrentNode(Axis.ROWS) + ", "
                    + contributorInputData.getCurrentNode(Axis.COLUMNS) 
                    + " and measure " + contributorInputData.getCurrentMeasure().getName() + " to " + value);
        }
        return value;
    }
    
    /**
     * Protected factories let subclasses supply their own contributor input and output objects.
     */
    protected SeriesContributorInputData createContributorBaseInputData(MultiAxisDataSource dataSource,
            AxisLevelNode rowNode, AxisLevelNode columnNode, Measure measure, List<? extends MeasureValue> measureValues)
    {
        return new ContributorInput(dataSource, rowNode, columnNode, measure, measureValues);
    }

    protected SeriesContributorChartData createSeriesContributorChartData(ChartDataOutput chartDataOutput, DataSeries series, SeriesItem item)
    {
        return new ContributorChartData(chartDataOutput, series, item);
    }

    /**
     * The evaluated hyperlink travels as a setting named _jrhc_chart_hyperlink with a hyperlink
     * property, stored under _jrhc_chart_setting__jrChartHyperlink.
     */
    protected void setHyperlinkParameters(JRGenericPrintElement printElement)
    {
        if (hyperlink != null) {
            StandardPrintChartSetting setting = new StandardPrintChartSetting();
            setting.setName("_jrhc_chart_hyperlink");
            setting.setPropertyValue("hyperlink", hyperlink);
            addChartSettingParameter(printElement, setting, "_jrChartHyperlink");
        }
    }

    /**
     * The interactive flag is read from the component element's properties and falls back to the
     * report property when missing or empty. It is written only when a non-empty value was found.
     * The component name is read only from the element's own properties.
     */
    protected void setInteractiveParameter(JRGenericPrintElement printElement)
    {
        String interactiveProp = null;
        String componentName = null;
        if (fillContext.getComponentElement().hasProperties()) {
            interactiveProp = fillContext.getComponentElement().getPropertiesMap().getProperty("com.brirenex.jasperreports.highcharts.interactive");
            componentName = fillContext.getComponentElement().getPropertiesMap().getProperty("net.sf.jasperreports.components.name");
        }
        
        if (interactiveProp == null || interactiveProp.isEmpty())
        {
            interactiveProp = fillContext.getFiller().getJasperReport().getProperty("com.brirenex.jasperreports.highcharts.interactive");
        }

        if (interactiveProp!= null && !interactiveProp.isEmpty()) {
            Boolean interactive = JRPropertiesUtil.asBoolean(interactiveProp);
            // Parsed with JRPropertiesUtil.asBoolean, so the parameter holds a Boolean rather than
            // the raw string.
            printElement.setParameterValue("_jrhc_interactive", interactive);
        }
        
        if (componentName != null && !componentName.isEmpty()) {
            printElement.setParameterValue("_jrhc_component_name", componentName);
        }
    }
    
    /**
     * Looks up the key in the highcharts message bundle with the locale of the main dataset.
     */
    protected String getMessage(String key) {
        MessageUtil util = MessageUtil.getInstance(fillContext.getFiller().getJasperReportsContext());
        MessageProvider messageProvider = util.getMessageProvider("jasperreports_highcharts_messages");
        Locale locale = fillContext.getFiller().getMainDataset().getLocale();
        String message = messageProvider.getMessage(key, null, locale);
        return message;
    }

    /**
     * On the first call the map collection is read from its first location, its lines are joined
     * without separators, the first 24 characters are dropped and the rest is parsed as JSON into
     * nodeMaps. Later calls reuse that index. Any failure is wrapped in JRRuntimeException, and
     * the scanner is closed again in finally, which has no effect on an already closed scanner.
     */
    protected Object loadMapData(String name) {
        StringBuilder result = new StringBuilder();
        Scanner scanner = null;
        final JasperReportsContext jasperReportsContext = fillContext.getFiller().getJasperReportsContext();
        
        try {     
            if (nodeMaps == null) {
                Map<String, InputStream> mapCollection = HighChartsUtils.getMapCollectionInputStreamFromLocation(jasperReportsContext);
                location = (String) mapCollection.keySet().toArray()[0];
                InputStream is = mapCollection.get(location);

                // If location was found, we parse it
                scanner = new Scanner(is, "UTF-8");
                while (scanner.hasNextLine()) {
                    result.append(scanner.nextLine());
                }
                nodeMaps = JacksonUtil.getInstance(jasperReportsContext).getObjectMapper().readTree(result.substring(24));
                // The buffer is reset after the index is parsed, so only map file content reaches
                // the return value.
                result = new StringBuilder();
                scanner.close();
            }
            
            // findValue searches the whole index tree and takes the first field with this name.
            // When no field matches, nothing is read and the method returns null.
            JsonNode mapIndex = nodeMaps.findValue(name);
            if (mapIndex != null) {
                String index = mapIndex.asText();
                // The indexed path has .js replaced by .geo.json and is prefixed with the
                // collection location before being read through the repository.
                index = location + index.replace(".js", ".geo.json");

                scanner = new Scanner(RepositoryUtil.getInstance(jasperReportsContext).getInputStreamFromLocation(index), "UTF-8");
                while (scanner.hasNextLine()) {
                    result.append(scanner.nextLine());
                }
                scanner.close();
            }
            // Empty or blank content gives null, so addChartSettingParameter then stores null
            // under _jrhc_mapDataName. Otherwise carriage returns and newlines are removed before
            // the content is returned.
            return result.toString().trim().length() == 0 ? null : 
                result.toString().replaceAll("\"","\\\"").replaceAll("\n", "").replaceAll("\r", "");
        } catch (Exception e) {
            throw new JRRuntimeException(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    /**
     * Read-only view of where a contributor is working: the data source, the current row and
     * column nodes, the measure and the cell's measure values. It is an inner class because BUCKET
     * and MEASURE properties are resolved by the enclosing component's evaluateSeriesLevelValue
     * and evaluateSeriesMeasureValue.
     */
    protected class ContributorInput implements SeriesContributorInputData
    {
        final MultiAxisDataSource dataSource;
        final AxisLevelNode rowNode;
        final AxisLevelNode columnNode;
        final Measure measure;
        final List<? extends MeasureValue> measureValues;

        public ContributorInput(MultiAxisDataSource dataSource, AxisLevelNode rowNode, AxisLevelNode columnNode,
                Measure measure, List<? extends MeasureValue> measureValues)
        {
            this.dataSource = dataSource;
            this.rowNode = rowNode;
            this.columnNode = columnNode;
            this.measure = measure;
            this.measureValues = measureValues;
        }

        @Override
        public MultiAxisDataSource getDataSource()
        {
            return dataSource;
        }

        @Override
        public AxisLevelNode getCurrentNode(Axis axis)
        {
            switch (axis)
            {
            case ROWS:
                return rowNode;
            case COLUMNS:
                return columnNode;
            default:
                throw new JRRuntimeException("Unknown axis " + axis);
            }
        }

        @Override
        public Measure getCurrentMeasure()
        {
            return measure;
        }

        @Override
        public Object evaluateContributorProperty(ChartSeriesProperty property)
        {
            Object propertyValue;
            switch (property.getValueType()) {
            case CONSTANT:
                propertyValue = HighChartsUtils.getConvertedPropertyValue(property.getValue());
                break;
            case BUCKET:
                propertyValue = evaluateSeriesLevelValue(this, property);
                break;
            case MEASURE:
                propertyValue = evaluateSeriesMeasureValue(this, property, measureValues);
                break;
            default:
                throw new JRRuntimeException("Unsupported value type " + property.getValueType());
            }
            return propertyValue;
        }
    }

    /**
     * Output side for contributors: the current series, the current item (null at series level)
     * and the element data.
     */
    protected static class ContributorChartData implements SeriesContributorChartData {

        final ChartDataOutput chartDataOutput;
        final DataSeries series;
        final SeriesItem item;

        public ContributorChartData(ChartDataOutput chartDataOutput, DataSeries series, SeriesItem item)
        {
            this.chartDataOutput = chartDataOutput;
            this.series = series;
            this.item = item;
        }

        @Override
        public DataSeries getCurrentSeries()
        {
            return series;
        }

        @Override
        public SeriesItem getCurrentSeriesItem()
        {
            return item;
        }

        @Override
        public SeriesContributorElementData getElementData()
        {
            return chartDataOutput;
        }
    }

}
