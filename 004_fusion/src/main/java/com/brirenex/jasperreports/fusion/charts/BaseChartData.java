/*
 * Base for evaluated chart data whose three fields are final and set once through the protected
 * constructor: the chart property map, the chart hyperlink and the numeric trend lines.
 */
package com.brirenex.jasperreports.fusion.charts;

import com.brirenex.jasperreports.fusion.NumericalTrendLineData;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRPrintHyperlink;

public abstract class BaseChartData {

    private final Map<String,Object> chartProperties;
    private final JRPrintHyperlink chartHyperlink;
    private final List<NumericalTrendLineData> trendLines;

    /**
     * Stores the given map and list references directly, so later changes made by the caller show
     * through the getters; null arguments are accepted.
     */
    protected BaseChartData(Map<String,Object> chartProperties, JRPrintHyperlink chartHyperlink, List<NumericalTrendLineData> trendLines) {
        this.chartProperties = chartProperties;
        this.chartHyperlink = chartHyperlink;
        this.trendLines = trendLines;
    }

    public Map<String, Object> getChartProperties() {
        return chartProperties;
    }

    public JRPrintHyperlink getChartHyperlink() {
        return chartHyperlink;
    }

    public List<NumericalTrendLineData> getTrendLines() {
        return trendLines;
    }
}
