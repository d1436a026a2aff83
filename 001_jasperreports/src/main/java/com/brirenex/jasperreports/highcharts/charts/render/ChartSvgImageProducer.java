/*
 * Turns a chart element into a JRPrintImage. The SVG producer returns the chart's SVG text, and
 * that text becomes the image data, with the element's position, size, style and UUID copied over.
 * Any ChartImageProducer caller, at export or at fill time, gets a normal report image back.
 */
package com.brirenex.jasperreports.highcharts.charts.render;

import java.nio.charset.StandardCharsets;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.base.JRBasePrintImage;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.type.HorizontalImageAlignEnum;
import net.sf.jasperreports.engine.type.ScaleImageEnum;
import net.sf.jasperreports.engine.type.VerticalImageAlignEnum;
import net.sf.jasperreports.renderers.SimpleDataRenderer;

/**
 * Turns the chart's SVG, from the SVG producer, into an image of the element's bounds; JasperReports
 * renders the SVG data through Batik.
 */
public class ChartSvgImageProducer implements ChartImageProducer
{

	/**
	 * Set through setSvgProducer; getChartImage uses it without a check, so it must be set before
	 * the first chart is drawn.
	 */
	private ChartSvgProducer svgProducer;

	@Override
	public JRPrintImage getChartImage(JRExporterContext exporterContext, JRGenericPrintElement element) throws JRException
	{
		String svg = svgProducer.getChartSvg(exporterContext, element);

		// The image copies the element's bounds, UUID and style, so it takes the element's exact
		// place in the layout.
		JRBasePrintImage image = new JRBasePrintImage(element.getDefaultStyleProvider());
		image.setUUID(element.getUUID());
		image.setX(element.getX());
		image.setY(element.getY());
		image.setWidth(element.getWidth());
		image.setHeight(element.getHeight());
		image.setStyle(element.getStyle());
		// RETAIN_SHAPE with centre/middle alignment keeps the chart's proportions and centres it
		// when the SVG and the box differ in ratio.
		image.setScaleImage(ScaleImageEnum.RETAIN_SHAPE);
		image.setHorizontalImageAlign(HorizontalImageAlignEnum.CENTER);
		image.setVerticalImageAlign(VerticalImageAlignEnum.MIDDLE);
		// The SVG text is stored as UTF-8 bytes; the renderer holds only the data, and the format
		// is worked out when the image is drawn.
		image.setRenderer(SimpleDataRenderer.getInstance(svg.getBytes(StandardCharsets.UTF_8)));
		return image;
	}

	public ChartSvgProducer getSvgProducer()
	{
		return svgProducer;
	}

	public void setSvgProducer(ChartSvgProducer svgProducer)
	{
		this.svgProducer = svgProducer;
	}

}
