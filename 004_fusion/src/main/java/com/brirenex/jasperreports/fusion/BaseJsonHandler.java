package com.brirenex.jasperreports.fusion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.export.GenericElementJsonHandler;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.export.JsonExporterContext;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.util.HyperlinkData;
import net.sf.jasperreports.web.util.VelocityUtil;

public abstract class BaseJsonHandler extends BaseHtmlHandler implements GenericElementJsonHandler
{
	private static final String FUSION_JSON_TEMPLATE = "com/brirenex/jasperreports/fusion/resources/FusionJsonTemplate.vm";

	public BaseJsonHandler()
	{
		super();
	}

	/**
	 * The same id fills "id" and "renderAt", and "fusionId" adds a prefix to it, so the template
	 * can tie the chart to its container.
	 */
	public String getJsonFragment(JsonExporterContext exporterContext, JRGenericPrintElement element)
	{
		// The feature check runs first, so nothing is built or registered when it fails.
		FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());

		Map<String, Object> contextMap = new HashMap<String, Object>();
		// The sign bit is masked off so the id never holds a minus sign: a hash of -5 becomes
		// 2147483643. Identity hashes can collide, so two elements may get the same id.
		String id = "Fusion_" + (System.identityHashCode(element) & 0x7fffffff);
		
		contextMap.put("id", id);
		contextMap.put("fusionType", getFusionType());
		contextMap.put("fusionId", "id_" + id);
		contextMap.put("elementType", getElementType(element));
		contextMap.put("width", element.getWidth());
		contextMap.put("height", element.getHeight());
		contextMap.put("renderAt", id);
		contextMap.put("dataFormat", "xml");
		contextMap.put("dataSource", element.getParameterValue("xml.data.source"));
		contextMap.put("transparent", element.getModeValue() == ModeEnum.TRANSPARENT);
		@SuppressWarnings("unchecked")
		List<HyperlinkData> hyperlinksData = (List<HyperlinkData>) element.getParameterValue("hyperlinksData");
		// Without a hyperlinksData parameter no links are registered. With one, the exporter must
		// be a JsonExporter or the cast fails.
		if (hyperlinksData != null) {
			JsonExporter exporter = (JsonExporter)exporterContext.getExporterRef();
			for(HyperlinkData hd :  hyperlinksData){
				exporter.addHyperlinkData(hd);
			}
		}
		
		return VelocityUtil.processTemplate(FUSION_JSON_TEMPLATE, contextMap);
	}

	protected abstract String getFusionType();
}
