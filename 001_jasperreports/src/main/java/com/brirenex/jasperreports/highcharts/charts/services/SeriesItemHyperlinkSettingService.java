/*
 * Emits an item hyperlink entry that names a series id and a hyperlink property, and requests the
 * item hyperlink script resource. It runs for JSON exports, and for HTML exports when the
 * generate-image property is off. ChartHyperlinkSettingService also writes entries under this
 * service's name and resource key.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import java.util.Map;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.export.JRHtmlExporterContext;
import net.sf.jasperreports.engine.export.JsonExporterContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adds hyperlinks on series.
 */
public class SeriesItemHyperlinkSettingService implements ChartSettingService {

	public static final String NAME = "itemHyperlinkSettingService";

	private static final Log log = LogFactory.getLog(SeriesItemHyperlinkSettingService.class);

	protected static final String SCRIPT_RESOURCE_KEY = "com.brirenex.jasperreports.highcharts.item.hyperlink.service.js";

	public static final String PROPERTY_SERIES_ID = "seriesId";
	public static final String PROPERTY_ITEM_HYPERLINK_PROPERTY = "itemHyperlinkProperty";

	private static final SeriesItemHyperlinkSettingService INSTANCE = new SeriesItemHyperlinkSettingService();

	public static SeriesItemHyperlinkSettingService instance() {
		return INSTANCE;
	}

	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting) {
		JRExporterContext exporterContext = context.getExporterContext();
		// A non-JSON context passes only when it is an HTML context and the html.generate.image
		// boolean property is false; any other context returns with no output.
		if (!(exporterContext instanceof JsonExporterContext))// TODO maybe other formats as well?
		{
			// HTML exports only when the chart is not rendered as an image
			if (!(exporterContext instanceof JRHtmlExporterContext) 
					|| JRPropertiesUtil.getInstance(context.getExporterContext().getJasperReportsContext()).getBooleanProperty("com.brirenex.jasperreports.highcharts.html.generate.image")) {
				return;
			}
		}
		
		Map<String, Object> properties = chartSetting.getPropertyValues();
		String seriesId = (String) properties.get(PROPERTY_SERIES_ID);
		String hyperlinkProperty = (String) properties.get(PROPERTY_ITEM_HYPERLINK_PROPERTY);
		// Both properties are required; if either is missing nothing is emitted and no resource is
		// requested.
		if (seriesId == null || hyperlinkProperty == null) {
			if (log.isDebugEnabled()) {
				log.debug("null seriesId: " + seriesId + " or hyperlinkProperty: " + hyperlinkProperty);
			}
			return;
		}

		StringBuilder script = new StringBuilder(100);
		script.append(",\n");
		// Both values are placed inside quotes as given, so series s1 and property link yield
		// {"seriesId": "s1", "hyperlinkProperty": "link"}.
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": {\"seriesId\": \"")
				.append(seriesId).append("\", \"hyperlinkProperty\": \"").append(hyperlinkProperty)
				.append("\"}}");

		context.addScriptResource(SeriesItemHyperlinkSettingService.SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}

}
