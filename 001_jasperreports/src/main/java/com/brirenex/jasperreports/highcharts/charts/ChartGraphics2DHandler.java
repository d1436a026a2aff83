/*
 * Draws a chart during a Graphics2D export. The injected image producer turns the generic print
 * element into a print image, and the exporter's own image drawer paints it at the element offset,
 * so the chart is drawn like any other image. Every element is accepted for export.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.render.ChartImageProducer;

import java.awt.Graphics2D;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.GenericElementGraphics2DHandler;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterContext;
import net.sf.jasperreports.engine.export.draw.ImageDrawer;
import net.sf.jasperreports.engine.export.draw.Offset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartGraphics2DHandler implements GenericElementGraphics2DHandler
{
	
	private static final Log log = LogFactory.getLog(ChartGraphics2DHandler.class);
	
	/**
	 * Must be set through setChartImageProducer before exportElement runs; otherwise the call
	 * fails and the failure is rethrown wrapped.
	 */
	private ChartImageProducer chartImageProducer;

	@Override
	public boolean toExport(JRGenericPrintElement element)
	{
		return true;
	}

	@Override
	public void exportElement(JRGraphics2DExporterContext exporterContext, JRGenericPrintElement element, Graphics2D grx,
			Offset offset)
	{
		if (log.isDebugEnabled())
		{
			log.debug("Exporting to Graphics2D " + element);
		}
		
		try
		{
			JRPrintImage chartImage = chartImageProducer.getChartImage(exporterContext, element);

			// The exporter reference is cast to JRGraphics2DExporter to reuse its draw visitor, so
			// this handler expects to be called by that exporter.
			JRGraphics2DExporter exporter = (JRGraphics2DExporter) exporterContext.getExporterRef();
			ImageDrawer imageDrawer = exporter.getDrawVisitor().getImageDrawer();
			imageDrawer.draw(grx, chartImage, offset.getX(), offset.getY());
		}
		catch (Exception e)
		{
			throw new JRRuntimeException(e);
		}
	}

	public ChartImageProducer getChartImageProducer()
	{
		return chartImageProducer;
	}

	public void setChartImageProducer(ChartImageProducer chartImageProducer)
	{
		this.chartImageProducer = chartImageProducer;
	}

}
