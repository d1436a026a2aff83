/*
 * A service bundle that can also look up fill interceptors by name.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

public interface ChartSettingFillInterceptorBundle extends ChartSettingServiceBundle
{

	ChartSettingFillInterceptor getFillInterceptor(String interceptorName);
}
