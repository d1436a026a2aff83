/*
 * Produces the JSON text of chart localization options (decimal point, thousands separator, full
 * and short month names, weekday names) for the locale of the exported report. The entry point
 * resolves the locale, then the protected overload fills an ObjectNode one option at a time. Each
 * value is first looked up in the "jasperreports_highcharts_messages" provider, and the locale's
 * JDK format symbols are the fallback. Every lookup goes through getMessage, which shares the
 * failedMessages cache across all calls on the instance. The finished node is serialized by
 * toString.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.util.JRDataUtils;
import net.sf.jasperreports.engine.util.MessageProvider;
import net.sf.jasperreports.engine.util.MessageUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subclasses can override any protected step, such as locale resolution, a single lookup or
 * serialization, without changing the overall assembly order.
 */
public class StandardChartLocalizationProvider implements ChartLocalizationProvider {

	private static final Log log = LogFactory.getLog(StandardChartLocalizationProvider.class);

	/**
	 * Remembers message keys whose lookup returned nothing or threw, so later calls skip them. The
	 * map is keyed by message name only, so a key that misses for one locale is skipped for every
	 * later locale on this instance. A concurrent map lets several exports share the provider.
	 */
	private final Map<String, Boolean> failedMessages = new ConcurrentHashMap<String, Boolean>();
	
	public String getLocalizationJson(JRExporterContext exporterContext) {
		Locale locale = getLocale(exporterContext);
		return getLocalizationJson(exporterContext.getJasperReportsContext(), locale);
	}
	
	/**
	 * Uses the JVM default locale when the exported report carries no locale code; otherwise the
	 * code string is converted by JRDataUtils.
	 */
	protected Locale getLocale(JRExporterContext exporterContext) {
		String reportLocale = exporterContext.getExportedReport().getLocaleCode();
		Locale locale = reportLocale == null ? Locale.getDefault() 
				: JRDataUtils.getLocale(reportLocale);
		return locale;
	}

	/**
	 * A new ObjectMapper is created per call, and the resulting object holds exactly five keys:
	 * two strings and three arrays.
	 */
	protected String getLocalizationJson(JasperReportsContext jasperReportsContext, Locale locale) {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode langNode = mapper.createObjectNode();
		
		MessageProvider messageProvider = MessageUtil.getInstance(jasperReportsContext)
				.getMessageProvider("jasperreports_highcharts_messages");
		
		DecimalFormatSymbols decimalSymbols = DecimalFormatSymbols.getInstance(locale);
		// A message value, when present, wins over the JDK symbol, so a bundle entry can force a
		// separator regardless of locale.
		langNode.put("decimalPoint", getDecimalSeparator(messageProvider, decimalSymbols, locale));
		langNode.put("thousandsSep", getGroupingSeparator(messageProvider, decimalSymbols, locale));
		
		DateFormatSymbols dateSymbols = DateFormatSymbols.getInstance(locale);
		String[] months = getMonths(messageProvider, dateSymbols, locale);
		langNode.set("months", toArray(mapper, months));
		String[] shortMonths = getShortMonths(messageProvider, dateSymbols, locale);
		langNode.set("shortMonths", toArray(mapper, shortMonths));
		String[] weekdays = getWeekdays(messageProvider, dateSymbols, locale);
		langNode.set("weekdays", toArray(mapper, weekdays));
		
		return toString(mapper, langNode);
	}
	
	protected String getDecimalSeparator(
			MessageProvider messageProvider,
			DecimalFormatSymbols decimalSymbols,
			Locale locale) {
		String value = getMessage(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.decimal.separator");
		if (value != null) {
			return value;
		}
		// Fallback: the locale's own separator character, e.g. ',' for a German locale.
		return Character.toString(decimalSymbols.getDecimalSeparator());
	}
	
	protected String getGroupingSeparator(
			MessageProvider messageProvider,
			DecimalFormatSymbols decimalSymbols,
			Locale locale) {
		String value = getMessage(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.grouping.separator");
		if (value != null) {
			return value;
		}
		return Character.toString(decimalSymbols.getGroupingSeparator());
	}
	
	protected String[] getMonths(MessageProvider messageProvider, DateFormatSymbols dateSymbols, Locale locale) {
		// DateFormatSymbols.getMonths returns 13 entries, the last one empty for calendars with 12
		// months, so only indexes 0 through 11 are copied.
		String[] defaultMonths = dateSymbols.getMonths();
		String[] months = new String[12];
		months[0] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.jan", defaultMonths, 0);
		months[1] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.feb", defaultMonths, 1);
		months[2] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.mar", defaultMonths, 2);
		months[3] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.apr", defaultMonths, 3);
		months[4] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.may", defaultMonths, 4);
		months[5] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.jun", defaultMonths, 5);
		months[6] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.jul", defaultMonths, 6);
		months[7] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.aug", defaultMonths, 7);
		months[8] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.sep", defaultMonths, 8);
		months[9] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.oct", defaultMonths, 9);
		months[10] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.nov", defaultMonths, 10);
		months[11] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.month.dec", defaultMonths, 11);
		return months;
	}
	
	protected String[] getShortMonths(MessageProvider messageProvider, DateFormatSymbols dateSymbols, Locale locale) {
		String[] defaultMonths = dateSymbols.getShortMonths();
		// The result always has exactly 12 slots, whatever the length of the JDK array.
		String[] months = new String[12];
		months[0] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.jan", defaultMonths, 0);
		months[1] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.feb", defaultMonths, 1);
		months[2] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.mar", defaultMonths, 2);
		months[3] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.apr", defaultMonths, 3);
		months[4] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.may", defaultMonths, 4);
		months[5] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.jun", defaultMonths, 5);
		months[6] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.jul", defaultMonths, 6);
		months[7] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.aug", defaultMonths, 7);
		months[8] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.sep", defaultMonths, 8);
		months[9] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.oct", defaultMonths, 9);
		months[10] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.nov", defaultMonths, 10);
		months[11] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.short.month.dec", defaultMonths, 11);
		return months;
	}
	
	protected String[] getWeekdays(MessageProvider messageProvider, DateFormatSymbols dateSymbols, Locale locale) {
		// The JDK weekday array is indexed by Calendar constants, with index 0 unused. So days[0]
		// takes defaults[Calendar.SUNDAY], which is defaults[1], and days[6] takes defaults[7].
		// The output therefore starts at Sunday with no empty entry.
		String[] defaultDays = dateSymbols.getWeekdays();
		String[] days = new String[7];
		days[0] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.sun", defaultDays, Calendar.SUNDAY);
		days[1] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.mon", defaultDays, Calendar.MONDAY);
		days[2] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.tue", defaultDays, Calendar.TUESDAY);
		days[3] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.wed", defaultDays, Calendar.WEDNESDAY);
		days[4] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.thu", defaultDays, Calendar.THURSDAY);
		days[5] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.fri", defaultDays, Calendar.FRIDAY);
		days[6] = getLocalizedValue(messageProvider, locale,
				"com.brirenex.jasperreports.highcharts.day.sat", defaultDays, Calendar.SATURDAY);
		return days;
	}

	/**
	 * Resolution order is the message key, then defaults[index], then null. A null becomes a JSON
	 * null in the array when the index lies beyond the defaults array.
	 */
	protected String getLocalizedValue(MessageProvider messageProvider, Locale locale,
			String message, String[] defaults, int index) {
		String value = getMessage(messageProvider, locale, message);
		if (value != null) {
			return value;
		}
		if (index < defaults.length) {
			return defaults[index];
		}
		return null;
	}
	
	protected String getMessage(MessageProvider messageProvider, Locale locale, String message) {
		// short cut to avoid logging messages that are known to fail
		Boolean failed = failedMessages.get(message);
		// Once a key is cached as failed, the provider is never asked again, which also suppresses
		// repeated debug logging for it.
		if (failed != null && failed) {
			return null;
		}
		
		String value;
		try {
			value = messageProvider.getMessage(message, null, locale);
			// A provider that cannot find a key returns the key text itself, so an answer equal to
			// the key is treated as missing.
			if (value != null && value.equals(message)) {
				// same string returned, probably the message was not found
				value = null;
			}
		} catch (Exception e) {
			// Lookup errors are swallowed and logged only at debug level. The caller then falls
			// back to the JDK symbol as if the key were absent.
			if (log.isDebugEnabled()) {
				log.debug("Message \"" + message + "\" failed with " + e.getMessage());
			}
			value = null;
		}
		
		// Both a null answer and a caught exception end up here and mark the key as failed.
		if (value == null) {
			// message not known, add to memoization map
			failedMessages.put(message, true);
		}
		
		return value;
	}

	protected ArrayNode toArray(ObjectMapper mapper, String[] values) {
		ArrayNode array = mapper.createArrayNode();
		// Keeps the source array order; null elements are added as JSON nulls.
		for (String value: values) {
			array.add(value);
		}
		return array;
	}
	
	protected String toString(ObjectMapper mapper, ObjectNode object) {
		// 1024 is only the initial buffer size in chars, and the writer grows as needed.
		CharArrayWriter outWriter = new CharArrayWriter(1024);
		try {
			mapper.writeValue(outWriter, object);
		} catch (JsonGenerationException e) {
			throw new JRRuntimeException(e);
		} catch (JsonMappingException e) {
			throw new JRRuntimeException(e);
		} catch (IOException e) {
			throw new JRRuntimeException(e);
		}
		String configString = outWriter.toString();
		return configString;
	}
}
