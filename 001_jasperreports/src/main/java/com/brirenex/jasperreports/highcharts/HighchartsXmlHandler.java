package com.brirenex.jasperreports.highcharts;

import com.brirenex.jasperreports.highcharts.charts.ChartComponent;
import com.brirenex.jasperreports.highcharts.charts.ChartSeries;
import com.brirenex.jasperreports.highcharts.charts.StandardChartComponent;
import com.brirenex.jasperreports.highcharts.charts.StandardChartSeries;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesPropertyValueType;
import com.brirenex.jasperreports.highcharts.charts.contributor.StandardChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.StandardChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;
import com.brirenex.jasperreports.highcharts.charts.settings.StandardChartSetting;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRHyperlink;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.analytics.dataset.MultiAxisData;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentKey;
import net.sf.jasperreports.engine.component.ComponentXmlWriter;
import net.sf.jasperreports.engine.component.ComponentsEnvironment;
import net.sf.jasperreports.engine.component.XmlDigesterConfigurer;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.type.JREnum;
import net.sf.jasperreports.engine.util.JRXmlWriteHelper;
import net.sf.jasperreports.engine.util.XmlNamespace;
import net.sf.jasperreports.engine.xml.JRExpressionFactory;
import net.sf.jasperreports.engine.xml.JRHyperlinkFactory;
import net.sf.jasperreports.engine.xml.JRXmlWriter;
import net.sf.jasperreports.engine.xml.XmlConstantPropertyRule;

import org.apache.commons.digester.Digester;

public class HighchartsXmlHandler implements XmlDigesterConfigurer, ComponentXmlWriter
{
	
	@Override
	public void configureDigester(Digester digester)
	{
		// All reading rules come from addChartRules; subclasses can extend it to register more
		// patterns.
		addChartRules(digester);
	}

	protected void addHyperlinkRules(Digester digester, String pattern)
	{
		// Defaults to "setHyperlink", which Digester calls on the object beneath the hyperlink on
		// its stack.
		addHyperlinkRules(digester, pattern, "setHyperlink");
	}
	
	protected void addHyperlinkRules(Digester digester, String pattern, String methodName)
	{
		// The factory builds the hyperlink from the element's attributes. The set-next call passes
		// it to the parent when the element closes. Naming JRHyperlink as the parameter type makes
		// Digester look for a method with that exact signature.
		digester.addFactoryCreate(pattern, JRHyperlinkFactory.class);
		digester.addSetNext(pattern, methodName, JRHyperlink.class.getName());
	}
	
	protected void setEvaluationPropertiesRules(Digester digester, String pattern)
	{
		// The alias arrays leave "evaluationTime" with no target property, so the generic setter
		// skips it. The constant rule below turns its text into an EvaluationTimeEnum and stores
		// it as evaluationTimeValue.
		digester.addSetProperties(pattern, new String[]{"evaluationTime"}, new String[0]);
		digester.addRule(pattern, 
				 new XmlConstantPropertyRule("evaluationTime", "evaluationTimeValue", EvaluationTimeEnum.values()));
	}
	
	protected void addChartPropertyRules(Digester digester, String pattern, String addMethod)
	{
		// Each matching element pushes a fresh StandardChartProperty, so repeated elements produce
		// separate properties rather than overwriting one.
		digester.addObjectCreate(pattern, StandardChartProperty.class);
		digester.addSetProperties(pattern);
		
		// A nested propertyExpression element becomes the property's value expression, alongside
		// any plain "value" attribute.
		addExpressionRules(digester, pattern + "/propertyExpression", JRExpressionFactory.class, "setValueExpression");
		
		// Runs when the element closes, after the nested expression has been attached.
		digester.addSetNext(pattern, addMethod, ChartProperty.class.getName());
	}
	
	protected void addHighchartsSettingRules(Digester digester, String pattern, String addMethod)
	{
		// A chart setting holds a name attribute plus any number of nested chartProperty children,
		// each added through addChartProperty.
		digester.addObjectCreate(pattern, StandardChartSetting.class);
		digester.addSetProperties(pattern);
		
		String propertyPattern = pattern + "/chartProperty";
		addChartPropertyRules(digester, propertyPattern, "addChartProperty");
		
		digester.addSetNext(pattern, addMethod, ChartSetting.class.getName());
	}
	
	protected void addExpressionRules(Digester digester, String expressionPattern, Class factoryClass, String setterMethod)
	{
		digester.addFactoryCreate(expressionPattern, factoryClass);
		// With zero parameters, Digester passes the element's body text to setText, so the
		// expression source is the element content, not an attribute.
		digester.addCallMethod(expressionPattern, "setText", 0);
		// The new expression is passed up through the given setter, which must accept a
		// JRExpression.
		digester.addSetNext(expressionPattern, setterMethod, JRExpression.class.getName());
	}
	
	@Override
	public boolean isToWrite(JRComponentElement componentElement, JRXmlWriter reportWriter)
	{
		// Every chart element is written; there is no condition under which it is skipped.
		return true;
	}
	
	@Override
	public void writeToXml(JRComponentElement componentElement, JRXmlWriter reportWriter) throws IOException
	{
		Component component = componentElement.getComponent();
		ComponentKey componentKey = componentElement.getComponentKey();
		String namespaceURI = componentKey.getNamespace();
		// The schema location comes from the components bundle registered for this namespace. A
		// component whose namespace has no bundle fails here, before anything is written.
		String schemaLocation = ComponentsEnvironment.getComponentsBundle(namespaceURI).getXmlParser().getPublicSchemaLocation();
		XmlNamespace namespace = new XmlNamespace(namespaceURI, componentKey.getNamespacePrefix(), schemaLocation);
		
		if (component instanceof ChartComponent)
		{
			ChartComponent chart = (ChartComponent) component;
			writeChart(reportWriter, chart, namespace);
		}
		else
		{
			// Only ChartComponent instances can be serialized. Any other component type stops the
			// export with a runtime exception.
			throw new JRRuntimeException("Unknown component type " + component.getClass().getName());
		}
	}
	
	/**
	 * The raw list must be non-null, and every element must be a ChartProperty, or the cast below
	 * fails.
	 */
	protected void writeProperties(JRXmlWriteHelper writer, List properties, String elementName) throws IOException
	{
		Iterator it = properties.iterator();
		while(it.hasNext())
		{
			ChartProperty property = (ChartProperty)it.next();
			writer.startElement(elementName);

			writer.addEncodedAttribute("name", property.getName());
			writer.addEncodedAttribute("value", property.getValue());
			writer.writeExpression("propertyExpression", property.getValueExpression(), false);
			
			writer.closeElement();
		}
	}
	
	protected void addChartRules(Digester digester)
	{
		// The leading "*" lets the chart element match under a componentElement at any nesting
		// depth in the report.
		String chartPattern = "*/componentElement/chart";
		digester.addObjectCreate(chartPattern, StandardChartComponent.class);
		setEvaluationPropertiesRules(digester, chartPattern);

		String hyperlinkPattern = chartPattern + "/hyperlink";
		addHyperlinkRules(digester, hyperlinkPattern);
		
		String chartSettingPattern = chartPattern + "/chartSetting";
		addHighchartsSettingRules(digester, chartSettingPattern, "addChartSetting");
		
		// The data source expression is read from its own child element through the shared
		// expression rules.
		String excludeDataSourceCalc = chartPattern + "/multiAxisDataSourceExpression";
		addExpressionRules(digester, excludeDataSourceCalc, JRExpressionFactory.class, "setMultiAxisDataSourceExpression");
		
		addChartSeriesRules(digester, chartPattern);
	}
	
	protected void addChartSeriesRules(Digester digester, String chartPattern)
	{
		String seriesPattern = chartPattern + "/series";
		digester.addObjectCreate(seriesPattern, StandardChartSeries.class);
		digester.addSetProperties(seriesPattern);
		// No parameter type is given, so Digester matches addChartSeries by the runtime type of
		// the created series.
		digester.addSetNext(seriesPattern, "addChartSeries");
		
		String contributorsPattern = seriesPattern + "/contributor";
		digester.addObjectCreate(contributorsPattern, StandardChartSeriesContributor.class);
		digester.addSetProperties(contributorsPattern);
		digester.addSetNext(contributorsPattern, "addSeriesContributor");
		
		String seriesPropertyPattern = contributorsPattern + "/contributorProperty";
		digester.addObjectCreate(seriesPropertyPattern, StandardChartSeriesProperty.class);
		// "valueType" is excluded from plain property setting, like evaluationTime above, and
		// converted to a ChartSeriesPropertyValueType constant by the next rule.
		digester.addSetProperties(seriesPropertyPattern, new String[]{"valueType"}, new String[0]);
		digester.addRule(seriesPropertyPattern, 
				 new XmlConstantPropertyRule("valueType", ChartSeriesPropertyValueType.values()));
		digester.addSetNext(seriesPropertyPattern, "addContributorProperty");
		
		String seriesPropertyValuePattern = seriesPropertyPattern + "/valueExpression";
		// This pattern is four levels deep: chart, series, contributor, contributorProperty, then
		// valueExpression.
		addExpressionRules(digester, seriesPropertyValuePattern, JRExpressionFactory.class, "setValueExpression");
	}
	
	protected void writeChart(JRXmlWriter reportWriter, ChartComponent chart, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();
		
		writer.startElement("chart", namespace);

		writer.addAttribute("type", chart.getType());
		writer.addAttribute("rowLevel", chart.getRowLevel());
		writer.addAttribute("columnLevel", chart.getColumnLevel());
		writer.addAttribute("preferredHeight", chart.getPreferredHeight());
		// NOW is the default passed here, so the attribute is left out when the evaluation time
		// equals NOW and a reader falls back to the same value.
		writer.addAttribute("evaluationTime", chart.getEvaluationTimeValue(), EvaluationTimeEnum.NOW);
		writer.addEncodedAttribute("evaluationGroup", chart.getEvaluationGroup());

		// The hyperlink is written as a child element right after the attributes, because
		// attributes must be complete before any child starts.
		reportWriter.writeHyperlink("hyperlink", chart.getHyperlink());
		
		List<ChartSetting> chartSettings = chart.getChartSettings();
		// A null settings list writes no chartSetting children instead of failing.
		if (chartSettings != null)
		{
			for (ChartSetting chartSetting : chartSettings)
			{
				writer.startElement("chartSetting");

				writer.addEncodedAttribute("name", chartSetting.getName());
				writeProperties(writer, chartSetting.getProperties(), "chartProperty");
				
				writer.closeElement();
			}
		}
		
		MultiAxisData multiAxisData = chart.getMultiAxisData();
		if (multiAxisData != null)
		{
			// The multi-axis data is written through the report writer, before the data source
			// expression and the series.
			reportWriter.writeMultiAxisData(multiAxisData);
		}
		writer.writeExpression("multiAxisDataSourceExpression", chart.getMultiAxisDataSourceExpression());
		
		List<ChartSeries> series = chart.getChartSeries();
		if (series != null)
		{
			for (ChartSeries chartSeries : series) {
				writeChartSeries(writer, chartSeries);
			}
		}
		// Closes the chart element only after every nested child has been written.
		writer.closeElement();
	}
	
	protected void writeChartSeries(JRXmlWriteHelper writer, ChartSeries chartSeries) throws IOException
	{
		writer.startElement("series");
		
		writer.addEncodedAttribute("name", chartSeries.getName());
		// "true" is the default, so "visible" appears only for hidden series.
		writer.addAttribute("visible", chartSeries.isVisible(), true);
		
		List<ChartSeriesContributor> contributors = chartSeries.getContributors();
		if (contributors != null) {
			for(ChartSeriesContributor contributor : contributors) {
				writeChartSeriesContributor(writer, contributor);
			}
		}
		
		writer.closeElement();
	}
	
	protected void writeChartSeriesContributor(JRXmlWriteHelper writer, ChartSeriesContributor contributor) throws IOException
	{
		// Each contributor becomes one element holding its name and a child element per
		// contributor property.
		writer.startElement("contributor");
		writer.addEncodedAttribute("name", contributor.getName());
		
		List<ChartSeriesProperty> properties = contributor.getContributorProperties();
		if (properties != null)
		{
			for (ChartSeriesProperty property : properties) {
				writeContributorProperty(writer, property);
			}
		}
		
		writer.closeElement();
	}
	
	protected void writeContributorProperty(JRXmlWriteHelper writer, ChartSeriesProperty property) throws IOException
	{
		writer.startElement("contributorProperty");
		
		writer.addEncodedAttribute("name", property.getName());
		// The value type is written as its enum form, which the XmlConstantPropertyRule for
		// "valueType" converts back when reading.
		writer.addAttribute("valueType", property.getValueType());
		writer.addEncodedAttribute("value", property.getValue());
		writer.writeExpression("valueExpression", property.getValueExpression());
		
		writer.closeElement();
	}

}
