/*
 * A group of chart setting services: it lists service names and returns the service for a given
 * name.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import com.brirenex.jasperreports.highcharts.charts.services.ChartSettingService;

public interface ChartSettingServiceBundle 
{

	String[] getChartSettingsServicesNames();

	ChartSettingService getChartSettingService(String serviceName);
}
