/*
 * Base for generic element handlers that export a Fusion element either as an image drawn by a
 * renderer or, when no renderer is configured, as a centred text naming the element type.
 * isPhantomjsConfigured tells whether a renderer is available. getTextElementReplacement builds
 * the text, and getGridCellReplacement wraps that text in a cell that otherwise mirrors the
 * original one, for grid exporters. The image producer is held for subclasses through its getter
 * and setter.
 */
package com.brirenex.jasperreports.fusion;

import com.brirenex.jasperreports.fusion.render.AbstractPhantomjsSvgProducer;
import com.brirenex.jasperreports.fusion.render.FusionImageProducer;

import net.sf.jasperreports.chrome.Chrome;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.base.JRBasePrintText;
import net.sf.jasperreports.engine.export.GenericElementHandler;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JRExporterGridCell;
import net.sf.jasperreports.engine.export.GridCellSize;
import net.sf.jasperreports.engine.type.HorizontalTextAlignEnum;
import net.sf.jasperreports.engine.type.VerticalTextAlignEnum;
import net.sf.jasperreports.engine.util.JRTextMeasurerUtil;
import net.sf.jasperreports.phantomjs.PhantomJS;

/**
 * Base of the handlers that export a Fusion element as an image drawn on the server, or, when no
 * renderer is configured, as a text in the element's place.
 */
public abstract class BaseDefaultHandler implements GenericElementHandler
{
	private FusionImageProducer fusionSvgImageProducer;

	@Override
	public boolean toExport(JRGenericPrintElement element)
	{
		// Every element is accepted for export, whatever its data.
		return true;
	}

	/**
	 * Whether a renderer is configured: Chrome, JasperReports' PhantomJS or a PhantomJS executable.
	 */
	protected boolean isPhantomjsConfigured(JRExporterContext exporterContext)
	{
		// The checks run in order: Chrome enabled for this context, then PhantomJS.isEnabled(),
		// which takes no context, then the executable path property set in the context; any one of
		// them is enough.
		return Chrome.instance(exporterContext.getJasperReportsContext()).isEnabled()
				|| PhantomJS.isEnabled()
				|| exporterContext.getJasperReportsContext().getProperty(AbstractPhantomjsSvgProducer.PROPERTY_PHANTOMJS_EXECUTABLE_PATH) != null;
	}

	/**
	 * A text of the element's bounds and style that names the element, in the element's place.
	 */
	protected JRPrintText getTextElementReplacement(JRExporterContext exporterContext, JRGenericPrintElement element)
	{
		JRBasePrintText text = new JRBasePrintText(element.getDefaultStyleProvider());
		// Same UUID and bounds as the element, so the text takes its exact place; mode and colors
		// come from the element's own values.
		text.setUUID(element.getUUID());
		text.setX(element.getX());
		text.setY(element.getY());
		text.setWidth(element.getWidth());
		text.setHeight(element.getHeight());
		text.setStyle(element.getStyle());
		text.setMode(element.getOwnModeValue());
		text.setForecolor(element.getOwnForecolor());
		text.setBackcolor(element.getOwnBackcolor());
		text.setHorizontalTextAlign(HorizontalTextAlignEnum.CENTER);
		text.setVerticalTextAlign(VerticalTextAlignEnum.MIDDLE);
		// The text names the generic type, for example "FusionCharts chart" for a type named
		// "chart".
		text.setText("FusionCharts " + element.getGenericType().getName());
		// Measures the text before returning it so that exporters can lay it out like any filled
		// text.
		JRTextMeasurerUtil.getInstance(exporterContext.getJasperReportsContext()).measureTextElement(text);
		return text;
	}

	/**
	 * The grid cell of the element, holding the text replacement instead.
	 */
	protected JRExporterGridCell getGridCellReplacement(JRExporterContext exporterContext, JRGenericPrintElement element,
			JRExporterGridCell gridCell)
	{
		JRPrintText text = getTextElementReplacement(exporterContext, element);
		// Size, type, address and properties delegate to the original cell; only the element is
		// swapped for the text.
		JRExporterGridCell replacement = new JRExporterGridCell()
		{
			@Override
			public GridCellSize getSize()
			{
				return gridCell.getSize();
			}

			@Override
			public byte getType()
			{
				return gridCell.getType();
			}

			@Override
			public JRPrintElement getElement()
			{
				return text;
			}

			@Override
			public String getElementAddress()
			{
				return gridCell.getElementAddress();
			}

			@Override
			public String getProperty(String propName)
			{
				return gridCell.getProperty(propName);
			}
		};
		// The style is set on the replacement itself, copied from the original cell.
		replacement.setStyle(gridCell.getStyle());
		return replacement;
	}

	public FusionImageProducer getFusionSvgImageProducer()
	{
		return fusionSvgImageProducer;
	}

	public void setFusionSvgImageProducer(FusionImageProducer fusionSvgImageProducer)
	{
		this.fusionSvgImageProducer = fusionSvgImageProducer;
	}
}
