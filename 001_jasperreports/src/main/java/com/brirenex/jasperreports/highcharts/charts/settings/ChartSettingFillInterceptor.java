/*
 * Callback that receives the fill context, the print element and a newly created print chart
 * setting while a report is filled.
 */
package com.brirenex.jasperreports.highcharts.charts.settings;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.component.FillContext;

public interface ChartSettingFillInterceptor 
{

	void printChartSettingCreated(
			FillContext fillContext, 
			JRGenericPrintElement printElement, 
			PrintChartSetting chartSetting
			);
}
