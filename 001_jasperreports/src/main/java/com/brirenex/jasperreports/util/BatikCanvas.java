/*
 * Creates an empty SVG document tied to a Batik bridge context so that its elements can be
 * measured, then offers thin wrappers to create, insert and remove nodes, set attributes, read
 * bounding-box sizes and read the pixel size of an image loaded through the report repository. The
 * constructor builds the shared doc, and every other method works on that document or on its
 * nodes. Failures in node removal, attribute setting and image loading are logged instead of
 * thrown. getSize hides its errors and falls back to zeros.
 */
package com.brirenex.jasperreports.util;

import java.awt.Image;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.util.JRImageLoader;
import net.sf.jasperreports.renderers.BatikFontFamilyResolver;
import net.sf.jasperreports.renderers.BatikUserAgent;
import net.sf.jasperreports.repo.RepositoryUtil;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.anim.dom.SVGGraphicsElement;
import org.apache.batik.anim.dom.SVGOMTextElement;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.FontFamilyResolver;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGRect;

@SuppressWarnings({"UnusedDeclaration"})
public class BatikCanvas
{
	
	private static final Log log = LogFactory.getLog(BatikCanvas.class);

	public SVGDocument doc;

	// Starts out as the root svg element of doc.
	public Element boxSVGElement;

	private RepositoryUtil repositoryUtil;
	
	private JRImageLoader imageLoader;
	
	public BatikCanvas(JasperReportsContext jasperReportsContext)
	{
		FontFamilyResolver fontFamilyResolver = BatikFontFamilyResolver.getInstance(jasperReportsContext);
		// The font resolver comes from the report context, so the bridge uses the report's font
		// families when laying out text.
		UserAgent userAgent = new BatikUserAgent(fontFamilyResolver, 0.26458332f);
		DocumentLoader loader = new DocumentLoader(userAgent);
		BridgeContext ctx = new BridgeContext(userAgent, loader);
		// 2 is Batik's dynamic state, which keeps the bridge linked to the DOM so that elements
		// added later still get graphics nodes and a bounding box.
		ctx.setDynamicState(2);
		GVTBuilder builder = new GVTBuilder();
		DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
		String svgNS = "http://www.w3.org/2000/svg";
		doc = (SVGDocument)impl.createDocument(svgNS, "svg", null);
		// Building the graphics tree once binds doc to ctx; getBBox in getSize depends on this
		// binding.
		builder.build(ctx, doc);
		boxSVGElement = doc.getDocumentElement();
		repositoryUtil = RepositoryUtil.getInstance(jasperReportsContext);
		imageLoader = JRImageLoader.getInstance(jasperReportsContext);
	}
	
	public Element createSVGElement(String namespaceURI, String nodeName)
	{
		return doc.createElementNS(namespaceURI, nodeName);
	}
	
	public Text createSVGTextNode(String data)
	{
		return doc.createTextNode(data);
	}
	
	public Node getChildNode(Element node, int index)
	{
		return node.getChildNodes().item(index);
	}

	public void insertBefore(Element parent, Node node, int index)
	{
		Node child = parent.getChildNodes().item(index);
		// If the node already sits at that index, nothing changes. If the index is past the end,
		// item returns null and insertBefore appends the node at the end.
		if (child != null && child == node) return;
		parent.insertBefore(node, child);
	}
	
	public void removeChildNode(Element node, Node child)
	{
		node.removeChild(child);
	}
	
	public void removeNode(Element node)
	{
		try
		{
			// A detached node has no parent, so the call below throws; the exception is caught and
			// logged.
			Node parent = node.getParentNode();
			parent.removeChild(node);
		}
		catch (Exception ex)
		{
			log.error("error removing node", ex);
		}
	}

	public float[] getSize(Element node)
	{
		float size[] = new float[2];
		size[0] = 0.0f;
		size[1] = 0.0f;
		try
		{
			// Text boxes get 2 units of padding in each direction, so a 50 x 12 bounding box is
			// reported as 52 x 14. Other elements must be SVG graphics elements.
			if ("text".equals(node.getTagName()))
			{
				SVGOMTextElement elem = (SVGOMTextElement)node;
				SVGRect bbox = elem.getBBox();
				size[0] = bbox.getWidth() + 2;
				size[1] = bbox.getHeight() + 2;
			}
			else
			{
				SVGGraphicsElement elem = (SVGGraphicsElement)node;
				SVGRect bbox = elem.getBBox();
				size[0] = bbox.getWidth();
				size[1] = bbox.getHeight();
			}
		}
		catch (Exception ex)
		{
		}
		return size;
	}
	
	public void setAttribute(Element node, String name, String value)
	{
		try
		{
			node.setAttribute(name, value);
		}
		catch (Exception ex)
		{
			log.error("error setting attribute " + name, ex);
		}
	}
	
	public void printMessage(String msg)
	{
		if (log.isDebugEnabled()) log.debug(msg);
	}

	public int[] getImageSize(String imageSrc)
	{
		try
		{
			if (log.isDebugEnabled()) log.debug("loading image from " + imageSrc);
			byte[] imageData = repositoryUtil.getBytesFromLocation(imageSrc);
			Image image = imageLoader.loadAwtImageFromBytes(imageData);
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			if (log.isDebugEnabled()) log.debug("image size is " + width + ", " + height);
			// AWT reports -1 while a dimension is not yet known; that case, like a load failure,
			// returns null instead of a size.
			if (width < 0 || height < 0) return null;
			return new int[] {width, height};
		}
		catch (Exception ex)
		{
			log.error("Failed to load the image from " + imageSrc, ex);
			return null;
		}
	}

}
