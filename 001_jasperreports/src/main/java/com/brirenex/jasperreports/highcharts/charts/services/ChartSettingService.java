package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

/**
 * Implementations append one service fragment, plus the script resource it needs, to the chart
 * script in the context.
 */
public interface ChartSettingService {

	void perform(ChartSettingContext context, PrintChartSetting chartSetting);

}
