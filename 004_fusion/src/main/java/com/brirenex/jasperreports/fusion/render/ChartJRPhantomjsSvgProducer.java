/*
 * Produces chart SVG through AbstractJRPhantomSvgProducer, and supplies the element type from the
 * element's chart type and multi-series flag.
 */
package com.brirenex.jasperreports.fusion.render;

import com.brirenex.jasperreports.fusion.charts.ChartsApiTypeResolver;

import net.sf.jasperreports.engine.JRGenericPrintElement;

public class ChartJRPhantomjsSvgProducer extends AbstractJRPhantomSvgProducer {
	
	private ChartsApiTypeResolver chartsApiTypeResolver;

	@Override
	protected String getElementType(JRGenericPrintElement element) {
		// Either parameter missing gives null; otherwise the decision is left to
		// chartsApiTypeResolver, which must have been set.
		String jrChartType = (String) element.getParameterValue("type");
		Boolean multiSeries = (Boolean) element.getParameterValue("multiSeries");
		if (jrChartType == null || multiSeries == null) {
			return null;
		}
		return chartsApiTypeResolver.getChartApiType(jrChartType, multiSeries);
	}

	public ChartsApiTypeResolver getChartsApiTypeResolver() {
		return chartsApiTypeResolver;
	}

	public void setChartsApiTypeResolver(ChartsApiTypeResolver chartsApiTypeResolver) {
		this.chartsApiTypeResolver = chartsApiTypeResolver;
	}

}
