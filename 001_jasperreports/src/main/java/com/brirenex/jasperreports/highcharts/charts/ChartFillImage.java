/*
 * Fills the chart as a finished image, so that any exporter gets a plain picture instead of a
 * generic element. fill builds an image with the element's bounds and either draws it at once or
 * registers it for delayed evaluation. Both paths end in drawChart, which builds the usual generic
 * chart element at the image's height and passes it to the SVG producer. Only the producer's
 * renderer is put on the image. Drawing happens outside any exporter, so a FillExporterContext
 * gives the producer the filler's locale, JasperReports context and report.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.render.ChartSvgImageProducer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;
import net.sf.jasperreports.engine.fill.JRTemplateGenericPrintElement;
import net.sf.jasperreports.engine.fill.JRTemplateImage;
import net.sf.jasperreports.engine.fill.JRTemplatePrintImage;
import net.sf.jasperreports.engine.type.ScaleImageEnum;
import net.sf.jasperreports.export.Exporter;

/**
 * Fills the chart as an image drawn at fill time, so that every exporter gets a plain image. The
 * chart is first built as the generic element, then drawn by the SVG image producer; a chart with
 * a delayed evaluation time is drawn when that evaluation fires.
 */
public class ChartFillImage extends ChartFillComponent
{
	/**
	 * Shared between a fill element and its clones, so every clone draws through the same
	 * producer.
	 */
	private final ChartSvgImageProducer svgImageProducer;

	public ChartFillImage(ChartComponent chart, JRFillObjectFactory factory, ChartSvgImageProducer svgImageProducer)
	{
		super(chart, factory);
		this.svgImageProducer = svgImageProducer;
	}

	public ChartFillImage(ChartFillImage chartImage, JRFillCloneFactory factory)
	{
		super(chartImage, factory);
		// A clone reuses the producer and does not copy it, since the producer holds no per-chart
		// state here.
		this.svgImageProducer = chartImage.svgImageProducer;
	}

	@Override
	public ChartFillImage createClone(JRFillCloneFactory factory)
	{
		return new ChartFillImage(this, factory);
	}

	@Override
	public JRPrintElement fill()
	{
		JRComponentElement element = fillContext.getComponentElement();
		JRTemplateImage template = new JRTemplateImage(fillContext.getElementOrigin(), fillContext.getDefaultStyleProvider());
		template.setElement(element);
		// RETAIN_SHAPE keeps the chart's aspect ratio if the image box and the drawn chart differ
		// in size.
		template.setScaleImage(ScaleImageEnum.RETAIN_SHAPE);
		// Caching is turned off because each filled chart carries a renderer of its own, drawn
		// from its own data.
		template.setUsingCache(false);

		JRTemplatePrintImage image = new JRTemplatePrintImage(template, printElementOriginator);
		image.setUUID(element.getUUID());
		image.setX(element.getX());
		// The Y position is the current print position from the fill context, not the design Y, so
		// the image lands where the band is being filled.
		image.setY(fillContext.getElementPrintY());
		image.setWidth(element.getWidth());
		// imageHeight comes from the fill component and can differ from the design height;
		// drawChart later reuses this height for the generic element.
		image.setHeight(imageHeight);

		// With immediate evaluation the chart is drawn now. Otherwise the image goes onto the page
		// empty and gets its renderer when the chart's evaluation time or group fires.
		if (isEvaluateNow())
		{
			try
			{
				drawChart(image);
			}
			catch (JRException e)
			{
				throw new JRRuntimeException(e);
			}
		}
		else
		{
			// The registered image is the same object that later reaches evaluateDelayedElement,
			// which is why the cast there holds.
			fillContext.registerDelayedEvaluation(image, chart.getEvaluationTimeValue(), chart.getEvaluationGroup());
		}
		return image;
	}

	@Override
	public void evaluateDelayedElement(JRPrintElement element, byte evaluation) throws JRException
	{
		// The chart's expressions are evaluated first so that drawChart builds the element from
		// the values at the delayed time and not from earlier ones.
		evaluateChart(evaluation);
		drawChart((JRTemplatePrintImage) element);
	}

	protected void drawChart(JRTemplatePrintImage image) throws JRException
	{
		// The chart is built as the generic element that the other export paths use, so the image
		// and the interactive output come from the same parameters.
		JRTemplateGenericPrintElement chartElement = createGenericPrintElement();
		// The height is taken from the image rather than the design, so the SVG is drawn for the
		// box it will fill.
		chartElement.setHeight(image.getHeight());
		setPrintChartParameters(chartElement);

		// A new context is made for each drawing, so values the producer stores in it never carry
		// over from one chart to another.
		JRPrintImage chartImage = svgImageProducer.getChartImage(new FillExporterContext(), chartElement);
		// Only the renderer is kept. Position, size and style stay as set on the template image in
		// fill.
		image.setRenderer(chartImage.getRenderer());
	}

	/**
	 * The exporter context the chart is drawn in at fill time: the filler's JasperReports context,
	 * report and locale, and no exporter.
	 */
	public class FillExporterContext implements JRExporterContext
	{
		/**
		 * Per-context key/value store backing getValue and setValue; it starts empty for each
		 * drawing.
		 */
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Locale getLocale()
		{
			return fillContext.getReportLocale();
		}

		@Override
		public JRExporter getExporter()
		{
			// No exporter runs at fill time, so code that draws the chart must not depend on the
			// exporter or its reference.
			return null;
		}

		@Override
		public Exporter getExporterRef()
		{
			return null;
		}

		@Override
		public JasperReportsContext getJasperReportsContext()
		{
			return fillContext.getFiller().getJasperReportsContext();
		}

		@Override
		public JasperPrint getExportedReport()
		{
			return fillContext.getFiller().getJasperPrint();
		}

		@Override
		public String getExportPropertiesPrefix()
		{
			// Exporter properties are looked up under the generic abstract exporter's prefix,
			// since no concrete exporter exists.
			return JRAbstractExporter.class.getName();
		}

		@Override
		public Map<JRExporterParameter, Object> getExportParameters()
		{
			return null;
		}

		@Override
		public int getOffsetX()
		{
			// The image is placed by its own X and Y, so no page offset is added.
			return 0;
		}

		@Override
		public int getOffsetY()
		{
			return 0;
		}

		@Override
		public Object getValue(String key)
		{
			return values.get(key);
		}

		@Override
		public void setValue(String key, Object value)
		{
			values.put(key, value);
		}

		@Override
		public Map<String, Object> getValues()
		{
			return values;
		}
	}
}
