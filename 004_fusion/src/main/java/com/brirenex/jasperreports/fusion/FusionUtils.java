/*
 * Shared helpers for the Fusion chart, map and widget components, covering design-time
 * verification, expression collection and compilation, evaluation during fill, and writing XML
 * fragments at export. Verification and collection walk lists of properties, color ranges, trend
 * points and trend lines. The compile helpers rebuild those lists around factory-converted
 * expressions, and the evaluate helpers turn them into plain data objects, dropping entries that
 * lack the values they need. The instance methods append colorRange and trendlines XML to a
 * caller-supplied StringBuffer, escaping labels with the value encoder picked from a configuration
 * property when the instance is built. The remaining static methods turn colors and property
 * values into strings and find a servlet request in the exporter context to get web paths.
 */
package com.brirenex.jasperreports.fusion;

import com.brirenex.jasperreports.fusion.widgets.TrendPoint;
import com.brirenex.jasperreports.fusion.widgets.TrendPointData;
import com.brirenex.jasperreports.license.LicenseManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRExpressionCollector;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.base.JRBaseObjectFactory;
import net.sf.jasperreports.engine.component.FillContext;
import net.sf.jasperreports.engine.design.JRVerifier;
import net.sf.jasperreports.engine.export.JRExporterContext;
import net.sf.jasperreports.engine.fill.JRFillExpressionEvaluator;
import net.sf.jasperreports.engine.util.JRStringUtil;

import org.apache.commons.collections4.iterators.ArrayIterator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Internal utility class that contains various methods used in different classes
 * in this extension.
 */
public final class FusionUtils
{
	/**
	 * Only used to warn when toColorString(Object) receives a type it cannot convert.
	 */
	private static final Log log = LogFactory.getLog(FusionUtils.class);

	/*
	 * Encodes values using plain XML entity escaping.
	 */
	private static final ValueEncoder LEGACY_VALUE_ENCODER = new ValueEncoder()
	{
		@Override
		public String encode(String value)
		{
			// Plain entity escaping of the five XML special characters, including the apostrophe,
			// which matters because the writers below quote attributes with single quotes.
			return FusionUtils.encodeXmlValue(value);
		}
	};
	
	
	/**
	 * Value of PROPERTY_VALUE_ENCODER that selects LEGACY_VALUE_ENCODER; it is compared
	 * case-sensitively, so "Legacy" falls through to the secure encoder.
	 */
	public static final String LEGACY_VALUE_ENCODER_NAME = "legacy";
	
	
	private static final ValueEncoder SECURE_VALUE_ENCODER = new ValueEncoder()
	{
		@Override
		public String encode(String value)
		{
			// HTML-encodes the text first and then escapes that result for an XML attribute; the
			// order matters because the attribute escaping is applied last, to the HTML-encoded
			// text.
			return FusionUtils.encodeHtmlForXmlAttribute(value);
		}
	};

	/**
	 * Value of PROPERTY_VALUE_ENCODER that selects SECURE_VALUE_ENCODER; unknown values and an
	 * absent property select the same encoder.
	 */
	public static final String SECURE_VALUE_ENCODER_NAME = "secure";
	
	/**
	 * Strategy for escaping label text before it is placed inside a single-quoted XML attribute by
	 * writeColorRanges and writeTrendLines.
	 */
	public interface ValueEncoder
	{
		String encode(String value);
	}
	
	/**
	 * The property name indicating the name of the value encoder used for text
	 * values in Fusion. This implementation accepts "legacy" or "secure" value.
	 */
	public static final String PROPERTY_VALUE_ENCODER = 
		"com.brirenex.jasperreports.fusion.value.encoder";
	
	private final JasperReportsContext jasperReportsContext;
	/**
	 * Fixed at construction, so a property change only affects instances created afterwards
	 * through getInstance.
	 */
	private final ValueEncoder valueEncoder;

	private FusionUtils(JasperReportsContext jasperReportsContext)
	{
		this.jasperReportsContext = jasperReportsContext;
		
		// The encoder name is read once per instance from the properties visible through the given
		// context.
		String encoderName = JRPropertiesUtil.getInstance(jasperReportsContext)
				.getProperty(PROPERTY_VALUE_ENCODER);
		// No property set means the secure encoder is the default.
		if (encoderName == null)
		{
			this.valueEncoder = SECURE_VALUE_ENCODER;
		}
		else
		{
			// A String switch uses equals, so only the exact text "legacy" picks the legacy
			// encoder; for example "secure", "LEGACY" or "xyz" all end up in the default branch
			// below.
			switch (encoderName)
			{
				case LEGACY_VALUE_ENCODER_NAME:
				{
					this.valueEncoder = LEGACY_VALUE_ENCODER;
					break;
				}
					
				case SECURE_VALUE_ENCODER_NAME:
				default:
				{
					this.valueEncoder = SECURE_VALUE_ENCODER;
					break;
				}
			}
		}
	}
	
	/**
	 * Builds a new instance on every call, so the encoder property is looked up again each time
	 * rather than cached.
	 */
	public static FusionUtils getInstance(JasperReportsContext jasperReportsContext) 
	{ 
		return new FusionUtils(jasperReportsContext); 
	}
	
	/**
	 * Asks the license manager cached for this context to require the "Fusion" feature; callers
	 * invoke it before using Fusion functionality.
	 */
	public static void requireFusionFeature(JasperReportsContext jasperReportsContext)
	{
		LicenseManager.cachedInstance(jasperReportsContext).requireFeature("Fusion");
	}
	
	/**
	 * Evaluates a list of properties and returns a map containing
	 * the property name as key and property value as value.
	 */
	public static Map<String, Object> evaluateProperties(
			List<FusionProperty> properties,
			JRFillExpressionEvaluator evaluator,
			byte evaluationType) throws JRException
	{
		// A LinkedHashMap keeps the properties in list order; if two properties share a name, the
		// later value replaces the earlier one but keeps the earlier position.
		Map<String, Object> propertiesMap = new LinkedHashMap<String, Object>();
		for (Iterator<FusionProperty> it = properties.iterator(); it.hasNext();)
		{
			FusionProperty property = it.next();
			Object propertyValue = evaluator.evaluate(
					property.getValueExpression(), evaluationType);
			// Properties whose expression evaluates to null are left out of the map entirely, so
			// callers cannot tell them from properties that were never defined.
			if (propertyValue != null)
			{
				propertiesMap.put(property.getName(), propertyValue);
			}
		}
		return propertiesMap;
	}

	/**
	 * Returns a list of evaluated map range elements.
	 * @see ColorRangeItem
	 */
	public static List<ColorRangeItem> evaluateColorRanges(List<ColorRange> colorRanges,
			FillContext fillContext, byte evaluationType) throws JRException
	{
		// A null input list yields null rather than an empty list; callers must handle both.
		List<ColorRangeItem> ranges = null;
		if (colorRanges != null)
		{
			ranges = new ArrayList<ColorRangeItem>(colorRanges.size());
			for (ColorRange mapRange : colorRanges)
			{
				Number minValue = (Number)fillContext.evaluate(
						mapRange.getMinValueExpression(), evaluationType);
				Number maxValue = (Number)fillContext.evaluate(
						mapRange.getMaxValueExpression(), evaluationType);
				String label = (String)fillContext.evaluate(
						mapRange.getLabelExpression(), evaluationType);
				// A range is kept if at least one bound evaluated to a value, so an open-ended
				// range such as min 100 with no max is allowed. The casts above throw
				// ClassCastException if an expression yields a non-Number or non-String value.
				if (minValue != null || maxValue != null)
				{
					ColorRangeItem range = new ColorRangeItem(minValue, maxValue, label,
							mapRange.getColor());
					ranges.add(range);
				}
			}
		}
		return ranges;
	}

	/**
	 * Encodes a string value according to XML encoding rules.
	 */
	public static String encodeXmlValue(String value)
	{
		// Null passes through as null; any other input yields a new string.
		if (value == null)
		{
			return null;
		}

		int charCount = value.length();
		// Capacity is the length plus 20%, e.g. 10 chars start at 12; escapes add 3 to 5 chars
		// each, and the builder grows if more room is needed.
		StringBuilder newValue = new StringBuilder(charCount * 12 / 10);

		for (int idx = 0; idx < charCount; ++idx)
		{
			char charValue = value.charAt(idx);

			// Only ASCII characters can be special here; characters above 0x7f are copied
			// unchanged.
			if (charValue <= 0x7f)
			{
				switch (charValue)
				{
					case '<':
					{
						newValue.append("&lt;");
						break;
					}
					case '>':
					{
						newValue.append("&gt;");
						break;
					}
					case '\'':
					{
						newValue.append("&apos;");
						break;
					}
					case '"':
					{
						newValue.append("&quot;");
						break;
					}
					case '&':
					{
						newValue.append("&amp;");
						break;
					}
					default:
					{
						newValue.append(charValue);
					}
				}
			}
			else
			{
				newValue.append(charValue);
			}
		}

		return newValue.toString();
	}

	
	/**
	 * Encodes a string value for an XML attribute, escaping HTML entities.
	 */
	public static String encodeHtmlForXmlAttribute(String value)
	{
		// Used by SECURE_VALUE_ENCODER; a null value is passed straight to JRStringUtil.
		return JRStringUtil.encodeXmlAttribute(JRStringUtil.htmlEncode(value));
	}
	
	/**
	 * Encodes a string value according to the configured encoder.
	 */
	public String encodeValue(String value)
	{
		// Dispatches to the encoder chosen in the constructor, legacy or secure.
		return valueEncoder.encode(value);
	}
	
	/**
	 * Converts a color object to its string representation.
	 */
	public static final String toColorString(Color color)
	{
		// Produces six lowercase hex digits with no leading '#', e.g. Color(255, 0, 128) gives
		// "ff" + "00" + "80" = "ff0080"; alpha is ignored.
		return getColorComponentStr(color.getRed()) + getColorComponentStr(color.getGreen()) + getColorComponentStr(color.getBlue());
	}
	
	
	/**
	 * Encodes certain character sequences.
	 */
	public static final String encodeJavaScriptUnicode(String value)
	{
		if (value == null)
		{
			return null;
		}

		int charCount = value.length();
		StringBuilder newValue = new StringBuilder(charCount * 12 / 10);

		for (int idx = 0; idx < charCount; ++idx)
		{
			char charValue = value.charAt(idx);

			// Within ASCII only the three control characters get backslash escapes; quotes and
			// backslashes are copied as they are.
			if (charValue <= 0x7f)
			{
				switch (charValue)
				{
					case '\n':
					{
						newValue.append("\\n");
						break;
					}
					case '\r':
					{
						newValue.append("\\r");
						break;
					}
					case '\t':
					{
						newValue.append("\\t");
						break;
					}
					default:
					{
						newValue.append(charValue);
						break;
					}
				}
			}
			else if (Character.isLowSurrogate(charValue) || Character.isHighSurrogate(charValue))
			{
				/* Surrogates should appear in pairs, in which case one of them is high and the other is low
				 */
				newValue.append(charValue);
			}
			else
			{
				String charHex = Integer.toHexString(charValue);
				newValue.append("\\u");
				int length = charHex.length();
				// add leading zeros where needed
				if (length == 1)
				{
					newValue.append("000");
				}
				else if (length == 2)
				{
					newValue.append("00");
				}
				else if (length == 3)
				{
					newValue.append("0");
				}
				newValue.append(charHex);
			}
		}
		return newValue.toString();
	}
	
	
	/**
	 * Converts an object to string that can be used in a 
	 * color value of map and charts.
	 * 
	 * The input object can be a string or a color.
	 */
	public static final String toColorString(Object colorValue)
	{
		String colorStr;
		if (colorValue instanceof String)
		{
			colorStr = (String)colorValue;
		}
		else if (colorValue instanceof Color)
		{
			colorStr = toColorString((Color)colorValue);
		}
		else
		{
			// Anything other than String or Color is logged and turned into an empty string; a
			// String is returned without validation, so it must already be in the form the chart
			// expects.
			log.warn(
					"Color object type " 
					+ colorValue.getClass().getName() 
					+ " unsupported, use java.lang.String or java.awt.Color");
			colorStr = "";
		}
		return colorStr;
	}
	
	
	/**
	 * Converts an object to its string representation.
	 * 
	 * This utility method is used to convert Widget properties
	 * values into strings.
	 */
	public static final String toPropertyValueString(Object value)
	{
		String valueStr;
		if (value instanceof String)
		{
			valueStr = (String)value;
		}
		else if (value instanceof Boolean)
		{
			// Booleans are written as the digits the chart XML uses for flags, so true becomes "1"
			// and false "0".
			valueStr = ((Boolean)value).booleanValue() ? "1" : "0";
		}
		else if (value instanceof Color)
		{
			valueStr = toColorString((Color)value);
		}
		else if (value instanceof Collection)
		{
			// Collections and arrays are joined with commas, each element converted recursively by
			// this method; e.g. a list of true and Color(0, 0, 255) gives "1,0000ff".
			valueStr = toPropertyMultiValueString(((Collection)value).iterator());
		}
		else if (value.getClass().isArray())
		{
			// ArrayIterator works on any array type, including primitive arrays such as int[],
			// which a cast to Object[] could not handle.
			valueStr = toPropertyMultiValueString(new ArrayIterator(value));
		}
		else
		{
			// Numbers and other objects fall back to toString, e.g. the Integer 42 becomes "42".
			valueStr = value.toString();
		}
		return valueStr;
	}

	
	/**
	 * Converts a list of values to its string representation.
	 */
	protected static String toPropertyMultiValueString(Iterator values)
	{
		// An empty iterator yields an empty string.
		StringBuffer valueList = new StringBuffer();
		while (values.hasNext())
		{
			Object componentValue = values.next();
			// A comma is added before every element except the first, so there is no trailing
			// separator; note that an element converting to "" at the start does not count,
			// because the check is on the buffer length.
			if (valueList.length() > 0)
			{
				valueList.append(",");
			}
			valueList.append(toPropertyValueString(componentValue));
		}

		return valueList.toString();
	}
	
	
	/**
	 * Converts a color compontent to its string representation and adds padding.
	 */
	protected static final String getColorComponentStr(int color)
	{
		// Components are expected in the 0-255 range, giving one or two hex digits; one digit is
		// padded, e.g. 5 becomes "05" while 255 stays "ff".
		String str = Integer.toHexString(color);
		if (str.length() == 1)
		{
			str = "0" + str;
		}
		return str;
	}

    public static void verifyProperty(FusionProperty property, JRVerifier verifier)
    {
        String name = property.getName();
        if (name == null)
        {
            // A missing name is reported but verification continues, so the value expression is
            // also checked and both problems can be reported together.
            verifier.addBrokenRule("Property name not set", property);
        }

        // Unlike the color range and trend checks below, a missing value expression here is
        // reported with an explicit message.
        verifier.verifyExpression(property.getValueExpression(), property, "Property value expression not set");
    }

    public static void verifyProperties(List<FusionProperty> properties, JRVerifier verifier)
    {
        if (properties != null)
        {
            for (FusionProperty property : properties)
            {
                verifyProperty(property, verifier);
            }
        }
    }

    /**
     * Generates XML data attached to a widget item.
     */
	public static void writeWidgetColorRangesXml(List<ColorRangeItem> colorRanges,
			StringBuffer xmlData)
	{
    	// Uses the default JasperReports context, so the encoder comes from its properties rather
    	// than from any report-specific context.
    	FusionUtils utils = getInstance(DefaultJasperReportsContext.getInstance());
		utils.writeColorRanges(colorRanges, xmlData, "code", "label");
	}
	
    
	/**
     * Generates XML data attached to a map item.
     */
	public static void writeMapColorRangesXml(List<ColorRangeItem> colorRanges, StringBuffer xmlData)
	{
		// Same as the widget variant but with the attribute names maps use; e.g. min 0, max 50,
		// label "Low", red gives <color minValue='0' maxValue='50' displayValue='Low'
		// color='ff0000' />.
		FusionUtils utils = getInstance(DefaultJasperReportsContext.getInstance());
		utils.writeColorRanges(colorRanges, xmlData, "color", "displayValue");
	}
	
	
	/**
	 * Appends nothing for a null or empty list. Bounds and label are optional attributes, while
	 * the color attribute is always written; the two attribute names let widgets and maps share
	 * this code.
	 */
	public void writeColorRanges(List<ColorRangeItem> colorRanges,
			StringBuffer xmlData, String colorAttribute, String labelAttribute)
	{
		if (colorRanges != null && !colorRanges.isEmpty())
		{
			xmlData.append("<colorRange>");
			for (ColorRangeItem range : colorRanges)
			{
				// Bound values are appended through their toString without encoding, so they are
				// written as plain numbers.
				xmlData.append("<color");

				if (range.getMinValue() != null)
				{
					xmlData.append(" minValue='");
					xmlData.append(range.getMinValue());
					xmlData.append("'");
				}

				if (range.getMaxValue() != null)
				{
					xmlData.append(" maxValue='");
					xmlData.append(range.getMaxValue());
					xmlData.append("'");
				}

				// Only the label is free text, so it is the only value run through the configured
				// encoder to keep the single-quoted attribute well formed.
				if (range.getLabel() != null)
				{
					xmlData.append(" ");
					xmlData.append(labelAttribute);
					xmlData.append("='");
					xmlData.append(encodeValue(range.getLabel()));
					xmlData.append("'");
				}

				xmlData.append(" ");
				xmlData.append(colorAttribute);
				xmlData.append("='");
				xmlData.append(toColorString(range.getColor()));
				xmlData.append("' />");
			}
			xmlData.append("</colorRange>");
		}
	}
	
	
	public static void collectColorRangeExpressions(List<ColorRange> colorRanges,
			JRExpressionCollector collector)
	{
		// The list must not be null; all three expressions are handed to the collector so they are
		// compiled with the report.
		for (ColorRange range : colorRanges)
		{
			collector.addExpression(range.getMinValueExpression());
			collector.addExpression(range.getMaxValueExpression());
			collector.addExpression(range.getLabelExpression());
		}		
	}

	public static void verifyColorRange(ColorRange range, JRVerifier verifier)
	{
		// Color is the only required part of a range; the expressions below are checked with a
		// null message, unlike verifyProperty, which supplies a message for a missing value
		// expression.
		if (range.getColor() == null)
		{
			verifier.addBrokenRule("Map color range has not color set", range);
		}
		verifier.verifyExpression(range.getMinValueExpression(), range, null);
		verifier.verifyExpression(range.getMaxValueExpression(), range, null);
		verifier.verifyExpression(range.getLabelExpression(), range, null);
	}

	public static void verifyColorRanges(List<ColorRange> colorRanges, JRVerifier verifier)
	{
		if (colorRanges != null && !colorRanges.isEmpty())
		{
			for (ColorRange colorRange : colorRanges)
			{
				verifyColorRange(colorRange, verifier);
			}
		}
	}

    /**
     * Helper method for creating a list of compiled properties.
     */
    public static List<FusionProperty> getCompiledProperties(List<FusionProperty> properties,
                                                              JRBaseObjectFactory factory)
    {
        // Null stays null, and an empty list gives an empty list; order of the input is preserved.
        if (properties == null)
        {
            return null;
        }
        else
        {
            List<FusionProperty> compiledProperties = new ArrayList<FusionProperty>(
                    properties.size());
            for (FusionProperty property : properties)
            {
                // Each property is rebuilt around the factory's copy of its expression so the
                // compiled report refers to the compiled expression objects.
                FusionProperty compiledProperty = new StandardFusionProperty(
                        property.getName(),
                        factory.getExpression(property.getValueExpression())
                );
                compiledProperties.add(compiledProperty);
            }
            return compiledProperties;
        }
    }

    /**
     * Helper method for creating a list of compiled color ranges.
     */
    public static List<ColorRange> getCompiledColorRanges(List<ColorRange> ranges, 
			JRBaseObjectFactory factory)
	{
    	if (ranges == null)
    	{
    		return null;
    	}
    	else
    	{
    		List<ColorRange> compiledRanges = new ArrayList<ColorRange>(ranges.size());
    		for (ColorRange range : ranges)
    		{
    			// StandardColorRange does the conversion itself from the design range and the
    			// factory.
    			ColorRange compiledRange = new StandardColorRange(range, factory);
    			compiledRanges.add(compiledRange);
    		}
    		return compiledRanges;
    	}
	}

    public static void verifyTrendPoints(List<TrendPoint> trendPoints, JRVerifier verifier)
    {
        // The list must not be null, and each trend point's properties list is checked through
        // verifyProperties, which accepts null.
        for (TrendPoint trendPoint : trendPoints)
        {
            verifyProperties(trendPoint.getProperties(), verifier);
            verifier.verifyExpression(trendPoint.getStartValueExpression(), trendPoint, "Trend point start value expression missing");
            verifier.verifyExpression(trendPoint.getEndValueExpression(), trendPoint, null);
            verifier.verifyExpression(trendPoint.getLabelExpression(), trendPoint, null);
        }
    }

    /**
     * Unlike verifyProperties, this loop needs a non-null list.
     */
    public static void collectProperties(List<FusionProperty> properties, JRExpressionCollector collector) {
        for (FusionProperty property : properties)
        {
            collector.addExpression(property.getValueExpression());
        }
    }

    public static void collectTrendPointExpressions(List<TrendPoint> trendPoints, JRExpressionCollector collector)
    {
        for (TrendPoint trendPoint : trendPoints)
        {
            // Each trend point's properties list is passed here, so it must not be null when
            // expressions are collected.
            collectProperties(trendPoint.getProperties(), collector);
            collector.addExpression(trendPoint.getStartValueExpression());
            collector.addExpression(trendPoint.getEndValueExpression());
            collector.addExpression(trendPoint.getLabelExpression());
        }
    }

    public static List<TrendPointData> evaluateTrendPoints(List<TrendPoint> gaugeTrendPoints,
                                                          FillContext fillContext,
                                                          byte evaluation) throws JRException
    {
        List<TrendPointData> trendPoints = new ArrayList<TrendPointData>(gaugeTrendPoints.size());
        for (TrendPoint gaugeTrendPoint : gaugeTrendPoints)
        {
            Number startValue = (Number) fillContext.evaluate(gaugeTrendPoint.getStartValueExpression(), evaluation);
            // The start value decides whether a trend point exists; when it is null the point is
            // skipped and its other expressions are not evaluated at all.
            if (startValue != null)
            {
                Number endValue = (Number) fillContext.evaluate(gaugeTrendPoint.getEndValueExpression(), evaluation);
                String label = (String) fillContext.evaluate(gaugeTrendPoint.getLabelExpression(), evaluation);
                // The fill context is passed as the expression evaluator, so trend point
                // properties follow the same rule of dropping null values.
                Map<String, Object> properties = evaluateProperties(gaugeTrendPoint.getProperties(), fillContext, evaluation);
                TrendPointData trendPointData =
                        new TrendPointData(startValue, endValue, label, gaugeTrendPoint.getColor(), properties);
                trendPoints.add(trendPointData);
            }
        }
        return trendPoints;
    }

    public static void collectTrendLineExpressions(List<TrendLine> trendLines, JRExpressionCollector collector)
    {
        for (TrendLine trendLine : trendLines)
        {
            collector.addExpression(trendLine.getStartValueExpression());
            collector.addExpression(trendLine.getEndValueExpression());
            collector.addExpression(trendLine.getLabelExpression());
        }
    }

    public static void verifyTrendLines(List<TrendLine> trendLines, JRVerifier verifier, Class valueClass)
    {
        // The list must not be null; only the start value expression gets a message if it is
        // missing.
        for (TrendLine trendLine : trendLines)
        {
            verifier.verifyExpression(trendLine.getStartValueExpression(), trendLine, "Trend line start value expression missing");
            verifier.verifyExpression(trendLine.getEndValueExpression(), trendLine, null);
            verifier.verifyExpression(trendLine.getLabelExpression(), trendLine, null);
        }
    }

    public static List<NumericalTrendLineData> evaluateNumericalTrendLines(List<TrendLine> chartTrendLines,
                                                                          FillContext fillContext,
                                                                          byte evaluation) throws JRException
    {
        List<NumericalTrendLineData> trendLines = new ArrayList<NumericalTrendLineData>(chartTrendLines.size());
        for (TrendLine chartTrendLine : chartTrendLines)
        {
            // Lines with a null start value come back as null and are left out, so the result can
            // be shorter than the input list.
            NumericalTrendLineData trendLine = evaluateNumericalTrendLine(chartTrendLine, fillContext, evaluation);
            if (trendLine != null)
            {
                trendLines.add(trendLine);
            }
        }
        return trendLines;
    }

    protected static NumericalTrendLineData evaluateNumericalTrendLine(TrendLine chartTrendLine,
                                                                      FillContext fillContext,
                                                                      byte evaluation) throws JRException
    {
        NumericalTrendLineData trendLine = null;
        // End value and label are only evaluated once a start value exists; a line with no start
        // value yields null.
        Number startValue = (Number) fillContext.evaluate(chartTrendLine.getStartValueExpression(), evaluation);
        if (startValue != null)
        {
            Number endValue = (Number) fillContext.evaluate(chartTrendLine.getEndValueExpression(), evaluation);
            String label = (String) fillContext.evaluate(chartTrendLine.getLabelExpression(), evaluation);
            trendLine = new NumericalTrendLineData(
                    startValue, endValue, label,
                    chartTrendLine.isTrendZone(), chartTrendLine.getColor());
        }
        return trendLine;
    }

	/**
     * Generates XML data attached to a chart item.
     */
	public static void writeTrendLinesXml(List<NumericalTrendLineData> trendLines, StringBuffer chartXml)
	{
		// Uses the default JasperReports context, so the label encoder comes from its properties.
		FusionUtils utils = getInstance(DefaultJasperReportsContext.getInstance());
		utils.writeTrendLines(trendLines, chartXml);
	}

	/**
     * Generates XML data attached to a chart item.
     */
	public void writeTrendLines(List<NumericalTrendLineData> trendLines, StringBuffer chartXml)
	{
		// Nothing is appended for a null or empty list, so the chart XML gets no trendlines
		// element at all.
		if (trendLines != null && !trendLines.isEmpty())
		{
			chartXml.append("<trendlines>");
            for (NumericalTrendLineData trendLine : trendLines)
			{
				chartXml.append("<line");
				// startValue is written without a null check; the lines built by
				// evaluateNumericalTrendLine always have one.
				chartXml.append(" startValue='");
				chartXml.append(trendLine.getStartValue());
				chartXml.append("'");
				if (trendLine.getEndValue() != null)
				{
					chartXml.append(" endValue='");
					chartXml.append(trendLine.getEndValue());
					chartXml.append("'");
				}
				if (trendLine.getLabel() != null)
				{
					chartXml.append(" displayValue='");
					chartXml.append(encodeValue(trendLine.getLabel()));
					chartXml.append("'");
				}
				// The flag is only written when true, e.g. start 10, end 20, label "Target" and a
				// zone gives <line startValue='10' endValue='20' displayValue='Target'
				// isTrendZone='1'/>.
				if (trendLine.isTrendZone())
				{
					chartXml.append(" isTrendZone='1'");
				}
				if (trendLine.getColor() != null)
				{
					chartXml.append(" color='");
					chartXml.append(toColorString(trendLine.getColor()));
					chartXml.append("'");
				}
				chartXml.append("/>");
			}
			chartXml.append("</trendlines>");
		}
	}

	public static String getRequestContextPath(JRExporterContext exporterContext)
	{
		try
		{
			// Returns null when the servlet API is not on the classpath; the method that touches
			// HttpServletRequest is only called after this check succeeds.
			Class.forName("javax.servlet.http.HttpServletRequest");
		}
		catch (ClassNotFoundException ex)
		{
			return null;
		}

		// Kept in a separate method so the servlet type is referenced only once the class is known
		// to be loadable.
		return doGetRequestContextPath(exporterContext);
	}

	private static String doGetRequestContextPath(JRExporterContext exporterContext)
	{
		HttpServletRequest request = getRequest(exporterContext);
		
		if (request == null)
		{
			return null;
		}

		return request.getContextPath();
	}

	public static String getRequestRealPath(JRExporterContext exporterContext)
	{
		try
		{
			Class.forName("javax.servlet.http.HttpServletRequest");
		}
		catch (ClassNotFoundException ex)
		{
			return null;
		}

		return doGetRequestRealPath(exporterContext);
	}

	private static String doGetRequestRealPath(JRExporterContext exporterContext)
	{
		HttpServletRequest request = getRequest(exporterContext);
		
		if (request == null)
		{
			return null;
		}

		// Asks the servlet context for the file system path of the web application root; this is
		// null when no request was found.
		return request.getRealPath("/");
	}

	/**
	 * Looks up the servlet request among the exporter context values,
	 * then among the export parameters.
	 */
	private static HttpServletRequest getRequest(JRExporterContext exporterContext)
	{
		HttpServletRequest request = null;

		// Context values are searched first, taking the first HttpServletRequest found in the
		// map's iteration order.
		Map<String,Object> values = exporterContext.getValues();
		if (values != null)
		{
			for (Iterator<Object> it = values.values().iterator(); it.hasNext();)
			{
				Object value = it.next();
				if (value instanceof HttpServletRequest)
				{
					request = (HttpServletRequest) value;
					break;
				}
			}
		}
		
		// Export parameters are only searched when no request was found among the context values;
		// if neither holds one, null is returned and both path methods return null.
		if (request == null)
		{
			Map<JRExporterParameter,Object> params = exporterContext.getExportParameters();
			if (params != null)
			{
				for (Iterator<Object> it = params.values().iterator(); it.hasNext();)
				{
					Object param = it.next();
					if (param instanceof HttpServletRequest)
					{
						request = (HttpServletRequest) param;
						break;
					}
				}
			}
		}
		
		return request;
	}
}
