package com.brirenex.jasperreports.fusion;

import java.util.List;

import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;
import net.sf.jasperreports.engine.export.JRHyperlinkProducer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hyperlink producer that prefixes the hyperlink URL produced by the
 * exporter context with the link target frame.
 */
public class HtmlExportLinkResolver implements JRHyperlinkProducer
{

	private static final Log log = LogFactory.getLog(HtmlExportLinkResolver.class);

	private final JRHtmlExporterContext exporterContext;


	public HtmlExportLinkResolver(JRHtmlExporterContext exporterContext)
	{
		this.exporterContext = exporterContext;
	}
	
	@Override
	public String getHyperlink(JRPrintHyperlink hyperlink)
	{
		// A null URL is returned as is, with no target prefix.
		String hyperlinkURL = exporterContext.getHyperlinkURL(hyperlink);
		if (hyperlinkURL != null)
		{
			switch(hyperlink.getHyperlinkTargetValue())
			{
				case BLANK:
					// New-window links are marked with an "n-" prefix in front of the URL.
					hyperlinkURL = "n-" + hyperlinkURL;
					break;
				case CUSTOM:
					String frame = getHyperlinkTargetFrame(hyperlink);
					// A custom target that resolves to a null frame leaves the URL unprefixed.
					if (frame != null)
					{
						hyperlinkURL = setFrame(hyperlinkURL, frame);
					}
					break;
				case TOP:
					hyperlinkURL = setFrame(hyperlinkURL, "_top");
					break;
				case PARENT:
					hyperlinkURL = setFrame(hyperlinkURL, "_parent");
					break;
				case SELF:
				default:
					break;
			}
		}

		return hyperlinkURL;
	}

	/**
	 * Prepends the target frame of a map click item. 
	 */
	protected String setFrame(String hyperlinkURL, String frame)
	{
		// For example, frame "_top" and URL "page.html" give "F-_top-page.html".
		return "F-" + frame + "-" + hyperlinkURL;
	}

	/**
	 * Resolves the target frame to be used for the drill down action.
	 * 
	 * If a hyperlink parameter is named after the link target,
	 * its value is used as the frame; otherwise the link target itself is used.
	 */
	protected String getHyperlinkTargetFrame(JRPrintHyperlink hyperlink)
	{
		String target = hyperlink.getLinkTarget();
		List<JRPrintHyperlinkParameter> parameters = 
			hyperlink.getHyperlinkParameters() == null 
			? null : hyperlink.getHyperlinkParameters().getParameters();
		
		if (target != null && parameters != null)
		{
    		for (JRPrintHyperlinkParameter parameter : parameters)
    		{
    			// The first parameter whose name equals the target wins, and a null parameter
    			// value yields a null frame.
    			if (target.equals(parameter.getName()))
    			{
    				target = parameter.getValue() == null ? null : parameter.getValue().toString();
    				break;
    			}
    		}
		}

		return target;
	}
}
