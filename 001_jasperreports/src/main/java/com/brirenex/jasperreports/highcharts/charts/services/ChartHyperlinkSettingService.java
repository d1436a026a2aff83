/*
 * Turns a chart-level hyperlink into a JSON script entry, for JSON exports only. perform reads the
 * hyperlink from the setting's properties and resolves its URL through the exporter context. When
 * a report context exists, it registers the link with the JsonExporter and emits the link's id and
 * type; otherwise it emits the escaped URL and an optional target. The entry carries the
 * item-hyperlink service name and requests that service's script resource. If the hyperlink or its
 * URL is missing, the call ends with no output.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.ReportContext;
import net.sf.jasperreports.engine.export.HyperlinkURLResolver;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JsonExporter;
import net.sf.jasperreports.engine.export.JsonExporterContext;
import net.sf.jasperreports.engine.util.HyperlinkData;
import net.sf.jasperreports.export.Exporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Configures the chart hyperlinks for JSON exports.
 * <p>When a report context is present, registers the hyperlink with the JSON exporter.
 * Otherwise it just provides the raw URL and target.</p>
 */
public class ChartHyperlinkSettingService implements ChartSettingService {

	private static final Log log = LogFactory.getLog(ChartHyperlinkSettingService.class);

	public static final String PROPERTY_HYPERLINK = "hyperlink";

	/**
	 * Stateless shared instance returned by instance().
	 */
	private static final ChartHyperlinkSettingService INSTANCE = new ChartHyperlinkSettingService();

	public static ChartHyperlinkSettingService instance() {
		return INSTANCE;
	}

	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting) {
		JRExporterContext exporterContext = context.getExporterContext();
		if (!(exporterContext instanceof JsonExporterContext))// TODO maybe other formats as well?
		{
			return;
		}

		JRPrintHyperlink hyperlink = (JRPrintHyperlink) chartSetting.getPropertyValues().get(PROPERTY_HYPERLINK);
		if (hyperlink == null) {
			if (log.isDebugEnabled()) {
				log.debug("null hyperlink for " + context.getHighchartsOptionsVariableName());
			}
			return;
		}
		
		// The exporter context is cast to HyperlinkURLResolver, so any JSON exporter context
		// reaching this point must implement it.
		String url = ((HyperlinkURLResolver) exporterContext).getHyperlinkURL(hyperlink);
		String target = hyperlink.getLinkTarget();
		if (log.isDebugEnabled()) {
			log.debug("URL " + url + ", target " + target + " for " + context.getHighchartsOptionsVariableName());
		}

		// With a null URL nothing is appended and no script resource is requested.
		if (url == null) {
			return;
		}

		ReportContext reportContext = exporterContext.getExporterRef().getReportContext();
		JsonStringEncoder jsonEncoder = JsonStringEncoder.getInstance();

		StringBuilder script = new StringBuilder(100);
		// The leading comma separates this entry from whatever the context already holds.
		script.append(",\n");
		script.append("{\"service\": \"").append(SeriesItemHyperlinkSettingService.NAME).append("\", \"data\": {\"chartHyperlink\": {");
		// With a report context, a JsonExporter gets the link registered and only its id and type
		// are emitted; any other exporter leaves the chartHyperlink object empty.
		if (reportContext != null) {
			Exporter exporter = context.getExporterContext().getExporterRef();
			if (exporter instanceof JsonExporter) {
				// Masking with 0x7fffffff clears the sign bit, so the id is never negative; for
				// example, a hash of -5 becomes 2147483643.
				String id = String.valueOf(hyperlink.hashCode() & 0x7fffffff);
				HyperlinkData hyperlinkData = new HyperlinkData();
				hyperlinkData.setId(id);
				hyperlinkData.setHref(url);
				hyperlinkData.setHyperlink(hyperlink);
				// The selector joins the fixed class ._jrHyperLink with the link type, so type
				// Reference gives ._jrHyperLink.Reference.
				hyperlinkData.setSelector("._jrHyperLink." + hyperlink.getLinkType());

				((JsonExporter) exporter).addHyperlinkData(hyperlinkData);

				script.append("\"id\": \"").append(id).append("\",");
				script.append("\"type\": \"").append(jsonEncoder.quoteAsString(hyperlink.getLinkType())).append("\"");
			}
		} else {
			// Without a report context the raw URL and, when present, the target are written, each
			// escaped by Jackson for use inside a JSON string.
			script.append("\"url\": \"").append(jsonEncoder.quoteAsString(url)).append("\"");
			if (target != null) {
				script.append(", \"target\": \"").append(jsonEncoder.quoteAsString(target)).append("\"");
			}
		}
		// Closes the chartHyperlink object, the data object and the entry itself.
		script.append("}}}");

		context.addScriptResource(SeriesItemHyperlinkSettingService.SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}

}
