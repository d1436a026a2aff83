/*
 * Mutable holder for a trend line whose start and end are numbers, adding those two values to the
 * label, zone flag and color that BaseTrendLineData keeps.
 */
package com.brirenex.jasperreports.fusion;

import java.awt.Color;

public class NumericalTrendLineData extends BaseTrendLineData {

    private Number startValue;
    private Number endValue;

    public NumericalTrendLineData() {
    }

    /**
     * Label, zone flag and color go to the base class; the start and end values are stored as
     * given, with no ordering or null check.
     */
    public NumericalTrendLineData(Number startValue, Number endValue, String label, boolean trendZone, Color color) {
        super(label, trendZone, color);
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public Number getStartValue() {
        return startValue;
    }

    public void setStartValue(Number startValue) {
        this.startValue = startValue;
    }

    public Number getEndValue() {
        return endValue;
    }

    public void setEndValue(Number endValue) {
        this.endValue = endValue;
    }
}
