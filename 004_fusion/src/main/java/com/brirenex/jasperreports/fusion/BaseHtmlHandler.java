/*
 * Builds the HTML markup that embeds a FusionCharts chart for a generic print element during HTML
 * export. getHtmlFragment first resolves the render type: an element property is used if set,
 * otherwise a report or global property, and FLASH if neither is set. It then requires the fusion
 * feature and asks the subclass for the SWF URL. From these it emits a sized div, a script tag
 * that loads FusionCharts.js from the SWF's folder, and an inline script that creates, configures
 * and renders the chart. The chart data comes from the element's dataXML parameter, after its
 * links are resolved and image export attributes are added. Subclasses supply the SWF URL and the
 * name of the render type property.
 */
package com.brirenex.jasperreports.fusion;

import com.brirenex.jasperreports.fusion.charts.ChartImageExportHelper;

import net.sf.jasperreports.engine.JRGenericPrintElement;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.export.FlashPrintElement;
import net.sf.jasperreports.engine.export.GenericElementHtmlHandler;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;
import net.sf.jasperreports.engine.type.ModeEnum;
import net.sf.jasperreports.engine.util.FlashUtils;

public abstract class BaseHtmlHandler implements GenericElementHtmlHandler {

    public static final String PROPERTY_USE_HTTPS_FLASH_URIS = "com.brirenex.jasperreports.fusion.use.https.flash.uris";

    /**
     * Every element is accepted, so the exporter always asks this handler for a fragment.
     */
    @Override
    public boolean toExport(JRGenericPrintElement element) {
        return true;
    }
    
    @Override
    public String getHtmlFragment(JRHtmlExporterContext exporterContext, JRGenericPrintElement element) {
        // The render type is resolved first, so an unknown render type name throws before the
        // feature check or any markup is built.
        RenderTypeEnum renderType = getRenderType(exporterContext, element, getRenderTypeProperty());

        FusionUtils.requireFusionFeature(exporterContext.getJasperReportsContext());

        String swfURL = getSwfUrl(exporterContext, element);

        // Without a SWF URL the element contributes an empty fragment instead of chart markup.
        if (swfURL == null) {
            return "";
        }
        
        // Masking with 0x7fffffff clears the sign bit, so the id never carries a minus sign. For
        // example, an identity hash of -5 becomes 2147483643, giving Fusion_2147483643. The same
        // id names the div and is the chart's renderAt target.
        String id = "Fusion_" + (System.identityHashCode(element) & 0x7fffffff);
        int width = element.getWidth();
        int height = element.getHeight();
        String allowScriptAccess = FlashUtils.getAllowScriptAccess(exporterContext, element);
        // Only TRANSPARENT mode makes the chart transparent; the flag is passed to setTransparent
        // in the generated script.
        boolean transparent = element.getModeValue() == ModeEnum.TRANSPARENT;
        
        StringBuilder out = new StringBuilder();
        
        String chartVar = "fc_" + id;
        String dataXml = getDataXml(exporterContext, element);
        // The XML is encoded here because it is placed inside the double-quoted dataSource string
        // literal of the generated script.
        dataXml = FusionUtils.encodeJavaScriptUnicode(dataXml);
        
        // Holds an extra line for the FusionCharts constructor. It is empty for FLASH and a
        // javascript renderer entry for HTML5; any other render type makes the method return null.
        String fs_renderer;
        switch (renderType) 
        {
        case FLASH:
            fs_renderer = "";
            break;
        case HTML5:
            fs_renderer = "\t\trenderer: 'javascript',\n";
            break;
        default:
            return null;
        }
        

        out.append("<div id='" + id + "' style='width: ").append(width).append("px; height: ").append(height).append("px'></div>\n");
        // Loads FusionCharts.js from the same folder as the SWF, using the path computed by
        // getJavaScriptUrl.
        out.append("<script class=\"jasperreports\" type='text/javascript' src='").append(getJavaScriptUrl(swfURL)).append("'></script>\n");
        out.append("<script class=\"jasperreports\" type='text/javascript'>\n");
        
        // The chart object is registered under id_ plus the chart variable name, so the script
        // does nothing when an element with that id is already in the page.
        out.append("if(!document.getElementById('id_").append(chartVar).append("')){\n");
        // Only the Flash path, where no renderer line was added, calls a page-level printRequest
        // function, and only if one is defined.
        if (fs_renderer.equals(""))
        {
            out.append("\tif(typeof(printRequest) === 'function') printRequest();\n");
        }
        // The chart is stored on window under fc_ plus the div id, so the listener, transparency
        // and render calls below can reach it.
        out.append("\twindow.").append(chartVar).append(" = new FusionCharts({").append("\n");
        out.append("\t\t").append("swfUrl: '").append(swfURL).append("',\n");
        out.append("\t\t").append("id: 'id_").append(chartVar).append("',\n");
        out.append("\t\t").append("width: '").append(width).append("',\n");
        out.append("\t\t").append("height: '").append(height).append("',\n");
        out.append("\t\t").append("debugMode: 0").append(",\n");
        out.append("\t\t").append("registerWithJS: 1").append(",\n");
        out.append(fs_renderer);
        out.append("\t\t").append("renderAt: '").append(id).append("',\n");
        out.append("\t\t").append("allowScriptAccess: '").append(allowScriptAccess).append("',\n");
        out.append("\t\t").append("dataFormat: 'xml'").append(",\n");
        out.append("\t\t").append("dataSource: \"").append(dataXml).append("\"\n");
        out.append("\t});").append("\n");
        
        // When FusionCharts renders with its javascript renderer, this turns off the chart's
        // exportEnabled attribute before drawing.
        out.append("\twindow.").append(chartVar).append(".addEventListener('BeforeRender', function(event, eventArgs) {if (eventArgs.renderer === 'javascript') {event.sender.setChartAttribute('exportEnabled', '0')}});\n");
        out.append("\twindow.").append(chartVar).append(".setTransparent(").append(transparent).append(");\n");
        
        // render is called last, after the listener and transparency have been set.
        out.append("\twindow.").append(chartVar).append(".render();\n");
        
        out.append("}\n");

        out.append("</script>").append("\n");
        
        return out.toString();
    }
    
    /**
     * An element-level property wins over the report and global properties; when neither is set
     * the result is FLASH.
     */
    protected RenderTypeEnum getRenderType(JRHtmlExporterContext exporterContext, JRGenericPrintElement element, String renderTypeProperty) {
        String renderTypeProp = null;
        if (element.hasProperties() && element.getPropertiesMap().containsProperty(renderTypeProperty)) {
            // first check if it's configured as a property of the chart element
            renderTypeProp = element.getPropertiesMap().getProperty(renderTypeProperty);
        } else {
            // otherwise look it up in the report properties and the global properties
            renderTypeProp = JRPropertiesUtil.getInstance(exporterContext.getJasperReportsContext()).getProperty(
                    exporterContext.getExportedReport().getPropertiesMap(), renderTypeProperty);
        }
        
        RenderTypeEnum result = RenderTypeEnum.FLASH;
        if (renderTypeProp != null) {
            result = RenderTypeEnum.getByName(renderTypeProp);
            // A value that matches no render type name throws, and the message lists every valid
            // name.
            if (result == null) {
                StringBuffer possibleTypes = new StringBuffer();
                for(RenderTypeEnum rt : RenderTypeEnum.values()) {
                    possibleTypes.append(rt.getName()).append(", ");
                }
                // Cutting at the last comma drops the trailing separator. With names a and b, the
                // buffer is "a, b, " and the message lists "a, b".
                throw new JRRuntimeException("Unknown render type: " + renderTypeProp + " in property: " +  renderTypeProperty + "; " +
                        "Render type must be one of: " + possibleTypes.substring(0, possibleTypes.lastIndexOf(",")));
            }
        }
        
        return result;
    }

    /**
     * Returns null when the element has no dataXML parameter. Otherwise the links in the XML are
     * resolved for HTML output, and ChartImageExportHelper then adds the chart image export
     * attributes.
     */
    protected String getDataXml(JRHtmlExporterContext exporterContext, JRGenericPrintElement element) {
        String dataXML = (String) element.getParameterValue("dataXML");
        if (dataXML != null) {
            dataXML = FlashPrintElement.resolveLinks(dataXML, element, new HtmlExportLinkResolver(exporterContext), false);
            return ChartImageExportHelper.getInstance().setImageExportAttributes(exporterContext, dataXML);
        } else {
            return null;
        }
    }

    /**
     * The script is expected next to the SWF: charts/Pie.swf gives charts/FusionCharts.js, and a
     * URL with no slash gives the bare FusionCharts.js.
     */
    protected String getJavaScriptUrl(String swfURL) {
        int indexOfLastSlash = swfURL.lastIndexOf("/");
        if (indexOfLastSlash != -1) {
            return swfURL.substring(0, indexOfLastSlash) + "/FusionCharts.js";
        }
        return "FusionCharts.js";
    }

    /**
     * Returns the URL of the Fusion SWF file.
     * 
     * @param exporterContext the exporter context
     * @param element the element to be handled
     * @return the URL of the SWF file
     */
    protected abstract String getSwfUrl(JRHtmlExporterContext exporterContext, JRGenericPrintElement element);

    /**
     * Names the property that getRenderType reads from the element, the report or the global
     * settings.
     */
    protected abstract String getRenderTypeProperty();
}
