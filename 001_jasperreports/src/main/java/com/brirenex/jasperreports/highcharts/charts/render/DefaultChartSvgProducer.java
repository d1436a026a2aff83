/*
 * Chooses a rendering backend on each call in a fixed priority: Chrome when enabled, then JR's
 * phantomjs producer when enabled, then a generic phantomjs producer when the executable path
 * property is set in the reports context. If none applies, it throws. The Chrome and JR phantomjs
 * producers must be set, since both are checked without null tests. The generic producer is needed
 * only when the property is present.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.JRExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultChartSvgProducer implements ChartSvgProducer
{

	private static final Log log = LogFactory.getLog(DefaultChartSvgProducer.class);
	
	private ChromeSVGProducer chromeSVGProducer;
	private JRPhantomChartSvgProducer jrPhantomChartSvgProducer;
	private ChartSvgProducer phantomjsSvgProducer;

	@Override
	public String getChartSvg(JRExporterContext exporterContext,
			JRGenericPrintElement element) throws JRException
	{
		// Chrome is checked first, so it takes precedence even when phantomjs is also configured.
		if (chromeSVGProducer.isEnabled(exporterContext))
		{
			return chromeSVGProducer.getChartSvg(exporterContext, element);
		}
		
		if (jrPhantomChartSvgProducer.isEnabled())
		{
			// using JR's phantomjs meant to produce chart SVGs
			if (log.isDebugEnabled())
			{
				log.debug("using JR phantomjs to produce chart SVG");
			}
			return jrPhantomChartSvgProducer.getChartSvg(exporterContext, element);
		}
		
		// Only the presence of this property is tested here; its value is not used by this class.
		String phantomjsExecutablePath = exporterContext.getJasperReportsContext()
				.getProperty("com.brirenex.jasperreports.highcharts.phantomjs.executable.path");
		
		if (phantomjsExecutablePath != null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("using phantomjs to produce chart SVG");
			}
			return getPhantomjsSvgProducer().getChartSvg(exporterContext, element);
		}

		// Reached only when no backend applies, and reported with an unchecked exception rather
		// than a JRException.
		throw new JRRuntimeException("Chrome and/or PhantomJS not properly configured for server side rendering");
	}

	public ChartSvgProducer getPhantomjsSvgProducer()
	{
		return phantomjsSvgProducer;
	}

	public void setPhantomjsSvgProducer(ChartSvgProducer phantomjsSvgProducer)
	{
		this.phantomjsSvgProducer = phantomjsSvgProducer;
	}

	public JRPhantomChartSvgProducer getJRPhantomChartSvgProducer()
	{
		return jrPhantomChartSvgProducer;
	}

	public void setJRPhantomChartSvgProducer(
			JRPhantomChartSvgProducer jrPhantomSvgProducer)
	{
		this.jrPhantomChartSvgProducer = jrPhantomSvgProducer;
	}

	public ChromeSVGProducer getChromeSVGProducer()
	{
		return chromeSVGProducer;
	}

	public void setChromeSVGProducer(ChromeSVGProducer chromeSVGProducer)
	{
		this.chromeSVGProducer = chromeSVGProducer;
	}
	
}
