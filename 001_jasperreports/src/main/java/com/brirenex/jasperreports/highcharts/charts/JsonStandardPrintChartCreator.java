/*
 * Overrides the service step of the standard print chart creator, so each chart setting goes to
 * the setting service's JSON-specific operation.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.services.ChartSettingService;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

public class JsonStandardPrintChartCreator extends StandardPrintChartCreator {

    @Override
    protected void performService(SettingContext settingContext, PrintChartSetting chartSetting, ChartSettingService settingService) {
        // The parent's version of this step is not called.
        settingService.performForJson(settingContext, chartSetting);
    }
}
