package com.brirenex.jasperreports.fusion;

import java.io.IOException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.GenericElementHandlerEnviroment;
import net.sf.jasperreports.engine.export.GenericElementTransformer;
import net.sf.jasperreports.engine.export.GenericElementTransformerContext;
import net.sf.jasperreports.engine.export.GenericElementXmlHandler;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.JRXmlExporterContext;

/**
 * {@link GenericElementXmlHandler XML exporter element handler} for fusion
 * generic elements.
 * <p>
 * The handler renders an image if PhantomJS is configured; otherwise it
 * asks the HTML transformer registered for the element type to transform
 * the element and exports the result.
 * </p>
 * @see JRXmlExporter
 */
public class DefaultXml4SwfHandler extends BaseDefaultHandler implements GenericElementXmlHandler
{
	/**
	 * Carries only the JasperReports context and the exported report to the transformer registered
	 * for the element.
	 */
	protected static class TransformerContext implements GenericElementTransformerContext
	{
		private final JasperReportsContext jasperReportsContext;
		private final JasperPrint report;
		
		public TransformerContext(JasperReportsContext jasperReportsContext, JasperPrint report)
		{
			this.jasperReportsContext = jasperReportsContext;
			this.report = report;
		}
		 
		public JasperPrint getReport()
		{
			return report;
		}

		public JasperReportsContext getJasperReportsContext()
    {
			return jasperReportsContext;
    }
	}

	/**
	 * Key under which the HTML transformer is looked up for the element's generic type.
	 */
	private final static String TRANSFORMER_KEY = "net.sf.jasperreports.transformer.html";

	/**
	 * Exports a fusion element. If PhantomJS is configured, the element is
	 * rendered as an image and exported as such; otherwise
	 * {@link #defaultExportElement(JRXmlExporterContext, JRGenericPrintElement)} is used.
	 * 
	 * @param exporterContext the XML exporter context.
	 * @param genericElement the element to be handled.
	 * @see JRXmlExporter#exportImage(net.sf.jasperreports.engine.JRPrintImage)
	 */
	public void exportElement(JRXmlExporterContext exporterContext,
			JRGenericPrintElement genericElement)
	{
		// Checked first, so neither the image path nor the fallback runs without the fusion
		// feature.
		FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());
		
		if (isPhantomjsConfigured(exporterContext))
		{
			try
			{
				JRPrintImage chartImage = getFusionSvgImageProducer().getImage(
						exporterContext, genericElement);
				// This assumes the exporter is a JRXmlExporter. Any other exporter makes the
				// cast fail.
				JRXmlExporter exporter = (JRXmlExporter) exporterContext.getExporterRef();
				exporter.exportImage(chartImage);
			}
			catch (Exception e)
			{
				// Any failure, including checked exceptions from image production, is rethrown
				// unchecked because this method declares none.
				throw new JRRuntimeException(e);
			}
		}
		else
		{
			defaultExportElement(exporterContext, genericElement);
		}
	}
	
	/**
	 * Fall-back export used when PhantomJS is not configured. The element is
	 * transformed by the HTML transformer registered for its generic type, if any,
	 * and then exported.
	 * 
	 * @param exporterContext the XML exporter context.
	 * @param genericElement the element to be handled.
	 */
	public void defaultExportElement(JRXmlExporterContext exporterContext,
			JRGenericPrintElement genericElement)
	{
		JRXmlExporter exporter = (JRXmlExporter) exporterContext.getExporterRef();

		// The original element is exported unchanged when no transformer is registered or the
		// transformer declines it.
		JRPrintElement element = genericElement;
		
		GenericElementTransformer handler = (GenericElementTransformer) GenericElementHandlerEnviroment
			.getInstance(exporterContext.getJasperReportsContext())
			.getElementHandler(genericElement.getGenericType(), TRANSFORMER_KEY);
		// A missing transformer is not an error. It only skips the transformation.
		if (handler != null && handler.toExport(genericElement))
		{
			// A new context is built per element from the exporter's current report.
			TransformerContext transformerContext = new TransformerContext(exporterContext.getJasperReportsContext(), exporterContext.getExportedReport());
			element = handler.transformElement(transformerContext, genericElement);
		}
		
		try
		{
			// Both checked exceptions from the exporter are wrapped, since the handler interface
			// declares none.
			exporter.exportElement(element);
		}
		catch (JRException e)
		{
			throw new JRRuntimeException(e);
		}
		catch (IOException e)
		{
			throw new JRRuntimeException(e);
		}
	}
}
