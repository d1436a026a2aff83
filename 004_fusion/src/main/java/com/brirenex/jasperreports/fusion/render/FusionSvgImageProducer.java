/*
 * Turns a generic print element into a print image at export time. getImage picks one of three
 * producer lists by the element's type name, asks each producer in turn for SVG and wraps the
 * first result in an image with the element's bounds. The three lists are shared state injected
 * through the setters and must be set before getImage is called. List order sets the fallback
 * order.
 */
package com.brirenex.jasperreports.fusion.render;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.base.JRBasePrintImage;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.type.HorizontalImageAlignEnum;
import net.sf.jasperreports.engine.type.ScaleImageEnum;
import net.sf.jasperreports.engine.type.VerticalImageAlignEnum;
import net.sf.jasperreports.renderers.SimpleDataRenderer;

/**
 * Draws a Fusion element as an image of its bounds from the SVG of the first producer that
 * renders it: for charts, maps or widgets as the element is, Chrome, then JasperReports'
 * PhantomJS, then the PhantomJS executable, as configured.
 */
public class FusionSvgImageProducer implements FusionImageProducer
{
	private List<FusionSvgProducer> chartSvgProducers;
	private List<FusionSvgProducer> mapSvgProducers;
	private List<FusionSvgProducer> widgetSvgProducers;

	@Override
	public JRPrintImage getImage(JRExporterContext exporterContext, JRGenericPrintElement element) throws JRException
	{
		String elementName = element.getGenericType().getName();
		// "chart" and "map" each have their own list, and every other name falls to the widget
		// list.
		List<FusionSvgProducer> producers = "chart".equals(elementName) ? chartSvgProducers
				: "map".equals(elementName) ? mapSvgProducers : widgetSvgProducers;
		String svg = null;
		// The loop stops at the first non-null SVG, so later producers are not called. A producer
		// shows that it cannot render by returning null.
		for (int i = 0; svg == null && i < producers.size(); i++)
		{
			svg = producers.get(i).getSvg(exporterContext, element);
		}
		// Reached for an empty list, or for one whose producers all return null.
		if (svg == null)
		{
			throw new JRRuntimeException("Chrome and/or PhantomJS not properly configured for server side rendering");
		}

		JRBasePrintImage image = new JRBasePrintImage(element.getDefaultStyleProvider());
		image.setUUID(element.getUUID());
		image.setX(element.getX());
		image.setY(element.getY());
		image.setWidth(element.getWidth());
		image.setHeight(element.getHeight());
		image.setStyle(element.getStyle());
		// The SVG keeps its aspect ratio inside the element box and is centered both ways, so a
		// square chart in a wide box gets empty bands on the left and right.
		image.setScaleImage(ScaleImageEnum.RETAIN_SHAPE);
		image.setHorizontalImageAlign(HorizontalImageAlignEnum.CENTER);
		image.setVerticalImageAlign(VerticalImageAlignEnum.MIDDLE);
		image.setRenderer(SimpleDataRenderer.getInstance(svg.getBytes(StandardCharsets.UTF_8)));
		return image;
	}

	public List<FusionSvgProducer> getChartSvgProducers()
	{
		return chartSvgProducers;
	}

	public void setChartSvgProducers(List<FusionSvgProducer> chartSvgProducers)
	{
		this.chartSvgProducers = chartSvgProducers;
	}

	public List<FusionSvgProducer> getMapSvgProducers()
	{
		return mapSvgProducers;
	}

	public void setMapSvgProducers(List<FusionSvgProducer> mapSvgProducers)
	{
		this.mapSvgProducers = mapSvgProducers;
	}

	public List<FusionSvgProducer> getWidgetSvgProducers()
	{
		return widgetSvgProducers;
	}

	public void setWidgetSvgProducers(List<FusionSvgProducer> widgetSvgProducers)
	{
		this.widgetSvgProducers = widgetSvgProducers;
	}
}
