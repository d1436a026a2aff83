/*
 * Embeds a Fusion element's Flash movie into PDF output as a RichMedia annotation. exportElement
 * first calls FusionUtils.requireFusionFeature, then takes the movie location and Flash variables
 * from the subclass, reads the movie bytes through the repository and embeds them as a file. It
 * then builds instance, configuration, content and settings dictionaries that refer to one
 * another, and places the annotation at the element's box on the page. Repository and IO failures
 * become a JRRuntimeException.
 */
package com.brirenex.jasperreports.fusion;

import java.io.IOException;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfFileSpecification;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfWriter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.GenericElementPdfHandler;
import net.sf.jasperreports.engine.export.JRPdfExporterContext;
import net.sf.jasperreports.repo.RepositoryUtil;

/**
 * Embeds the element's Flash movie in the PDF at the element's box, as a rich media annotation
 * whose Flash instance gets the element's data as Flash variables.
 */
public abstract class BasePdfHandler implements GenericElementPdfHandler
{
	private static final PdfName RICH_MEDIA = new PdfName("RichMedia");
	private static final PdfName FLASH = new PdfName("Flash");

	@Override
	public boolean toExport(JRGenericPrintElement element)
	{
		return true;
	}

	@Override
	public void exportElement(JRPdfExporterContext exporterContext, JRGenericPrintElement element)
	{
		// Runs before any repository read or PDF write.
		FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());

		String swfLocation = getSwfLocation(exporterContext, element);
		String flashVars = getFlashVars(exporterContext, element);
		try
		{
			byte[] swf = RepositoryUtil.getInstance(exporterContext.getJasperReportsContext()).getBytesFromLocation(swfLocation);
			PdfWriter writer = exporterContext.getPdfWriter();

			// The part after the last '/' names the embedded asset; a location with no '/' is used
			// whole, since lastIndexOf gives -1 and substring starts at 0.
			String swfName = swfLocation.substring(swfLocation.lastIndexOf('/') + 1);
			// The movie bytes are embedded once, and the same reference serves as the instance's
			// asset and as the file in the assets name array.
			PdfIndirectReference swfFile = PdfFileSpecification.fileEmbedded(writer, null, swfName, swf).getReference();

			PdfDictionary params = new PdfDictionary(new PdfName("RichMediaParams"));
			params.put(new PdfName("FlashVars"), new PdfString(flashVars));
			PdfDictionary instance = new PdfDictionary(new PdfName("RichMediaInstance"));
			instance.put(PdfName.SUBTYPE, FLASH);
			instance.put(new PdfName("Asset"), swfFile);
			instance.put(new PdfName("Params"), params);
			PdfDictionary configuration = new PdfDictionary(new PdfName("RichMediaConfiguration"));
			configuration.put(PdfName.SUBTYPE, FLASH);
			// Instance, configuration and content are added to the body as indirect objects, and
			// the enclosing dictionaries hold their references.
			configuration.put(new PdfName("Instances"), new PdfArray(writer.addToBody(instance).getIndirectReference()));

			PdfArray assetNames = new PdfArray();
			assetNames.add(new PdfString(swfName));
			assetNames.add(swfFile);
			PdfDictionary assets = new PdfDictionary();
			// The Names array pairs each asset name with its file, as a PDF name tree expects.
			assets.put(PdfName.NAMES, assetNames);
			PdfDictionary content = new PdfDictionary(new PdfName("RichMediaContent"));
			content.put(new PdfName("Assets"), assets);
			content.put(new PdfName("Configurations"), new PdfArray(writer.addToBody(configuration).getIndirectReference()));

			PdfDictionary activation = new PdfDictionary(new PdfName("RichMediaActivation"));
			// Condition PV activates the content when the page becomes visible.
			activation.put(new PdfName("Condition"), new PdfName("PV"));
			PdfDictionary settings = new PdfDictionary(new PdfName("RichMediaSettings"));
			settings.put(new PdfName("Activation"), activation);

			// PDF coordinates start at the bottom-left while report y grows downwards, so top =
			// pageHeight - y - offsetY; for example, page height 842, y 100, offset 0 and element
			// height 200 give a rectangle from 542 to 742.
			int x = element.getX() + exporterContext.getOffsetX();
			int top = exporterContext.getExportedReport().getPageHeight() - element.getY() - exporterContext.getOffsetY();
			PdfAnnotation annotation = new PdfAnnotation(writer,
					new Rectangle(x, top - element.getHeight(), x + element.getWidth(), top));
			annotation.put(PdfName.SUBTYPE, RICH_MEDIA);
			annotation.put(new PdfName("RichMediaContent"), writer.addToBody(content).getIndirectReference());
			annotation.put(new PdfName("RichMediaSettings"), settings);
			// The print flag asks viewers to include the annotation when the page is printed.
			annotation.setFlags(PdfAnnotation.FLAGS_PRINT);
			writer.addAnnotation(annotation);
		}
		catch (JRException | IOException e)
		{
			throw new JRRuntimeException(e);
		}
	}

	/**
	 * The Flash variables of the element, such as "&dataXML=...".
	 */
	protected abstract String getFlashVars(JRPdfExporterContext exporterContext, JRGenericPrintElement element);

	/**
	 * The location of the element's Flash movie, read through the JasperReports repository.
	 */
	protected abstract String getSwfLocation(JRPdfExporterContext exporterContext, JRGenericPrintElement element);
}
