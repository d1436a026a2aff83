/*
 * Turns a Fusion generic print element into a JSON fragment by filling a map of template variables
 * and passing it to Velocity with a fixed template path. Subclasses supply the two chart-specific
 * values through getFusionType and getElementType. The rest comes from the element and the
 * exporter context. Hyperlink parameters are gathered first: their URLs are registered with the
 * exporter and kept in a map. Only then is the stored XML data rewritten with those URLs and
 * JSON-escaped.
 */
package com.brirenex.jasperreports.fusion;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.export.GenericElementJsonHandler;
import net.sf.jasperreports.engine.export.HyperlinkUtil;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.export.JsonExporterContext;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.util.HyperlinkData;
import net.sf.jasperreports.engine.util.JRStringUtil;
import net.sf.jasperreports.web.util.VelocityUtil;

public abstract class BaseJsonHandler extends BaseHtmlHandler implements GenericElementJsonHandler
{
	private static final String FUSION_JSON_TEMPLATE = "com/brirenex/jasperreports/fusion/resources/FusionJsonTemplate.vm";

	public BaseJsonHandler()
	{
		super();
	}

	public String getJsonFragment(JsonExporterContext exporterContext, JRGenericPrintElement element)
	{
		FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());

		Map<String, Object> contextMap = new HashMap<String, Object>();
		// Masking with 0x7fffffff clears the sign bit, so a negative identity hash such as -1
		// becomes 2147483647 and the id never holds a minus sign.
		String id = "Fusion_" + (System.identityHashCode(element) & 0x7fffffff);
		
		contextMap.put("id", id);
		contextMap.put("fusionType", getFusionType());
		// fusionId is the id with an id_ prefix, while renderAt below reuses the id itself, so
		// both point back to the same element.
		contextMap.put("fusionId", "id_" + id);
		contextMap.put("elementType", getElementType(element));
		contextMap.put("width", element.getWidth());
		contextMap.put("height", element.getHeight());
		contextMap.put("renderAt", id);
		contextMap.put("dataFormat", "xml");
		// True only for ModeEnum.TRANSPARENT; an opaque or unset mode gives false.
		contextMap.put("transparent", element.getModeValue() == ModeEnum.TRANSPARENT);
		// Each link parameter is registered with the exporter, so the viewer can follow it; the
		// exporter must then be a JsonExporter. Its URL is resolved once, for both uses.
		Map<JRPrintHyperlink, String> hrefs = new IdentityHashMap<JRPrintHyperlink, String>();
		for (String parameterName : element.getParameterNames())
		{
			Object value = element.getParameterValue(parameterName);
			// Parameters that are not hyperlinks are skipped here; of those, only dataXML is read
			// further on.
			if (value instanceof JRPrintHyperlink)
			{
				JRPrintHyperlink hyperlink = (JRPrintHyperlink) value;
				String href = exporterContext.getHyperlinkURL(hyperlink);
				hrefs.put(hyperlink, href);
				HyperlinkData hyperlinkData = new HyperlinkData();
				hyperlinkData.setId(parameterName);
				hyperlinkData.setHref(href);
				hyperlinkData.setSelector("._jrHyperLink." + hyperlink.getLinkType());
				hyperlinkData.setHyperlink(hyperlink);
				((JsonExporter) exporterContext.getExporterRef()).addHyperlinkData(hyperlinkData);
			}
		}
		// The fill writes the XML data under dataXML, with a placeholder for each link parameter.
		String dataXml = (String) element.getParameterValue("dataXML");
		// A missing dataXML yields a null dataSource. Otherwise placeholders are replaced through
		// the hrefs map, and then the whole result, URLs included, is escaped so it can sit inside
		// a JSON string.
		contextMap.put("dataSource", dataXml == null ? null : JRStringUtil.escapeJSONString(
				HyperlinkUtil.resolveLinks(dataXml, element, hrefs::get, false)));
		
		return VelocityUtil.processTemplate(FUSION_JSON_TEMPLATE, contextMap);
	}

	/**
	 * Supplies the fusionType template variable.
	 */
	protected abstract String getFusionType();

	/**
	 * The FusionCharts type of the element, such as "column2d".
	 */
	protected abstract String getElementType(JRGenericPrintElement element);
}
