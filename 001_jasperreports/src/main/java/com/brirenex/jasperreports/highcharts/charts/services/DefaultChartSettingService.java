/*
 * Writes a chart's generic property settings as one script entry for the defaultSettingService.
 * perform first runs appendFonts, which rewrites font family values when the context asks for
 * fonts. It then serializes each property with ChartPropertySetting into a JSON array, requests
 * the default service script resource and appends the entry to the context. appendFonts maps each
 * listed family either to its HTML export font or to the id of a font embedded through the
 * context, and leaves unknown families as written.
 */
package com.brirenex.jasperreports.highcharts.charts.services;

import com.brirenex.jasperreports.highcharts.charts.ChartFillImage;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSettingContext;
import com.brirenex.jasperreports.highcharts.charts.settings.PrintChartSetting;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.HtmlFontFamily;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.fonts.FontFamily;
import net.sf.jasperreports.engine.fonts.FontInfo;
import net.sf.jasperreports.engine.fonts.FontUtil;

/**
 * Default Highcharts setting service. Receives a list of property/setting name
 * and value.
 */
public class DefaultChartSettingService implements ChartSettingService {

	public static final String NAME = "defaultSettingService";

	private static final DefaultChartSettingService INSTANCE = new DefaultChartSettingService();

	public static DefaultChartSettingService instance() {
		return INSTANCE;
	}

	@Override
	public void perform(ChartSettingContext context, PrintChartSetting chartSetting) {
		Map<String, Object> settingProperties = chartSetting.getPropertyValues();
		// An empty property map produces no entry and no script resource.
		if (settingProperties.isEmpty()) {
			return;
		}

		settingProperties = appendFonts(context, settingProperties);

		ChartPropertySetting propertySetting = new ChartPropertySetting(context);

		StringBuilder script = new StringBuilder();
		script.append(",\n");
		script.append("{\"service\": \"").append(NAME).append("\", \"data\": [\n");
		for (Map.Entry<String, Object> entry: settingProperties.entrySet()) {
			String name = entry.getKey();
			Object value = entry.getValue();
			// Only properties that were actually written get a trailing separator, so skipped
			// function values leave no stray comma.
			if (propertySetting.appendJsonProperty(script, name, value)) {
				script.append(",\n");
			}
		}
		// The closing null element absorbs the trailing separator: properties a and b give
		// [{a},{b},null], which keeps the array valid JSON.
		script.append("null]}");// the script might end with a comma
		context.addScriptResource(ChartPropertySetting.SCRIPT_RESOURCE_KEY);
		context.appendScript(script.toString());
	}

	protected Map<String, Object> appendFonts(ChartSettingContext context, Map<String, Object> settingProperties) {
		JRExporterContext exporterContext = context.getExporterContext();
		ChartFillImage.FillExporterContext fillExporterContext =
				exporterContext instanceof ChartFillImage.FillExporterContext ? (ChartFillImage.FillExporterContext)exporterContext : null;
		JRAbstractExporter<?, ?, ?, ?> exporter =
				exporterContext.getExporterRef() instanceof JRAbstractExporter ? (JRAbstractExporter<?, ?, ?, ?>)exporterContext.getExporterRef() : null;

		if (context.isAppendingFonts()) {
			String htmlExporterKey = new HtmlExporter().getExporterKey();
			// The locale comes from the fill exporter context when there is one, and otherwise
			// from the exporter itself.
			Locale locale = fillExporterContext == null ? exporter.getLocale() : fillExporterContext.getLocale();

			// replace font family with the exporter font ID
			Map<String, Object> newSettingProperties = new LinkedHashMap<String, Object>();
			// The copy keeps the original order and every non-font property; only font family
			// entries are overwritten below.
			newSettingProperties.putAll(settingProperties);
			for (Map.Entry<String, Object> entry: settingProperties.entrySet()) {
				String name = entry.getKey();
				Object value = entry.getValue();
				// Only string values whose keys end in .fontFamily are rewritten, for example
				// title.style.fontFamily.
				if (name.endsWith(".fontFamily") && value instanceof String) {
					String propertyValueString = (String) value;
					StringBuilder newPropertyValue = new StringBuilder();

					boolean firstToken = true;
					String[] fontFamilyTokens = propertyValueString.split(",");
					for (String fontFamilyToken : fontFamilyTokens) {
						if (!firstToken)
						{
							newPropertyValue.append(",");
						}

						// clean up the font family
						String fontFamily = fontFamilyToken.trim();
						// Single quotes around a name are stripped before lookup, so 'DejaVu Sans'
						// is looked up as DejaVu Sans.
						if (fontFamily.startsWith("'") && fontFamily.endsWith("'")) {
							fontFamily = fontFamily.substring(1, fontFamily.length() - 1);
						}

						FontInfo fontInfo = FontUtil.getInstance(exporterContext.getJasperReportsContext())
								.getFontInfo(fontFamily, locale);
						if (fontInfo != null) {
							FontFamily family = fontInfo.getFontFamily();

							// A configured HTML export font takes precedence. Without one, the
							// family is embedded through the context and referenced by its quoted
							// short or full id, depending on useFontShortId.
							String exportFont = family.getExportFont(htmlExporterKey);
							if (exportFont == null) {
								// no HTML export font defined, use the font family embedded by the chart
								HtmlFontFamily htmlFontFamily = HtmlFontFamily.getInstance(locale, fontInfo);
								if (htmlFontFamily != null) {
									context.appendFont(htmlFontFamily);
									fontFamily = "'" + (context.useFontShortId() ? htmlFontFamily.getShortId() : htmlFontFamily.getId()) + "'";
								}
							} else {
								fontFamily = exportFont;
							}

							// Resolved families are written with a leading space and unresolved
							// tokens exactly as given. So for "Arial, Foo" with only Arial known,
							// the result is " X, Foo", where X is Arial's replacement.
							newPropertyValue.append(" " + fontFamily);
						}
						else {
							newPropertyValue.append(fontFamilyToken);
						}

						firstToken = false;
					}

					newSettingProperties.put(name, newPropertyValue.toString());
				}
			}

			settingProperties = newSettingProperties;
		}
		return settingProperties;
	}

}
