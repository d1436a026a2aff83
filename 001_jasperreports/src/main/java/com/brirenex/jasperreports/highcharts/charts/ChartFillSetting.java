/*
 * Carries one chart setting through a fill. initialize stores the fill context and looks up a fill
 * interceptor, evaluateSetting computes the setting's property values, and createPrintChartSetting
 * builds a print setting from those values and lets the interceptor adjust it. The calls must run
 * in that order, since each later one reads fields that an earlier one sets.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.HighChartsUtils;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingFillInterceptor;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingFillInterceptorBundle;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingServiceBundle;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardPrintChartSetting;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.component.FillContext;

public class ChartFillSetting
{

	private final ChartSetting setting;
	private FillContext fillContext;
	private ChartSettingFillInterceptor fillInterceptor;
	private Map<String,Object> evaluatedPropertyValues;
	
	public ChartFillSetting(ChartSetting setting)
	{
		this.setting = setting;
	}

	public void initialize(FillContext fillContext)
	{
		this.fillContext = fillContext;
		initFillInterceptor();
	}
	
	protected void initFillInterceptor()
	{
		JasperReportsContext jrContext = fillContext.getFiller().getJasperReportsContext();
		List<ChartSettingServiceBundle> settingsServiceBundle = jrContext.getExtensions(
				ChartSettingServiceBundle.class);
		
		// Reset first so that a repeated initialize never keeps an interceptor from an earlier
		// context; if no bundle matches, it stays null and nothing is intercepted.
		fillInterceptor = null;
		for (ChartSettingServiceBundle serviceBundle : settingsServiceBundle)
		{
			if (!(serviceBundle instanceof ChartSettingFillInterceptorBundle))
			{
				continue;
			}
			
			// The first interceptor bundle that returns a non-null interceptor for this setting
			// name wins, and later bundles are not asked.
			fillInterceptor = ((ChartSettingFillInterceptorBundle) serviceBundle).getFillInterceptor(setting.getName());
			if (fillInterceptor != null)
			{
				break;
			}
		}
	}
	
	public void evaluateSetting(byte evaluation) throws JRException
	{
		// Replaces the values from any earlier evaluation, so each call reflects the given
		// evaluation pass.
		evaluatedPropertyValues = HighChartsUtils.evaluateProperties(setting.getProperties(), fillContext, evaluation);
	}
	
	public PrintChartSetting createPrintChartSetting(JRGenericPrintElement printElement)
	{
		StandardPrintChartSetting printChartSetting = new StandardPrintChartSetting(setting.getName(), 
				evaluatedPropertyValues);
		
		if (fillInterceptor != null)
		{
			fillInterceptor.printChartSettingCreated(fillContext, printElement, printChartSetting);
		}
		
		return printChartSetting;
	}

}
