package com.brirenex.jasperreports.fusion.charts;

/**
 * An interface allowing third parties to plug in their own charts XML generators.
 *
 */
public interface ChartGenerator
{

	/**
	 * Generates the chart XML for a single series chart.
	 * 
	 * @param data  the chart data object
	 * @return the generated chart XML
	 */
	String generateChartXml(SingleSeriesChartData data);

	/**
	 * Generates the chart XML for a multi series chart.
	 * 
	 * @param data  the chart data object
	 * @return the generated chart XML
	 */
	String generateChartXml(MultiSeriesChartData data);
	
}
