/*
 * Serializes a chart component back to report XML, using the same element names the digester
 * configurer reads: chart, hyperlink, chartSetting with chartProperty,
 * multiAxisDataSourceExpression, and series with contributor and contributorProperty children.
 * writeToXml resolves the XML namespace and dispatches to writeChart. writeChart writes the
 * attributes first, then the child elements, going down through writeChartSeries,
 * writeChartSeriesContributor and writeContributorProperty. Each method pairs every startElement
 * with a closeElement, so the helper's element nesting is balanced when the method returns.
 */
package com.brirenex.jasperreports.highcharts;

import com.brirenex.jasperreports.highcharts.charts.ChartComponent;
import com.brirenex.jasperreports.highcharts.charts.ChartSeries;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesContributor;
import com.brirenex.jasperreports.highcharts.charts.contributor.ChartSeriesProperty;
import com.brirenex.jasperreports.highcharts.charts.settings.ChartSetting;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRComponentElement;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.analytics.dataset.MultiAxisData;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentKey;
import net.sf.jasperreports.engine.component.ComponentXmlWriter;
import net.sf.jasperreports.engine.component.ComponentsEnvironment;
import net.sf.jasperreports.engine.type.EvaluationTimeEnum;
import net.sf.jasperreports.engine.util.JRXmlWriteHelper;
import net.sf.jasperreports.engine.util.VersionComparator;
import net.sf.jasperreports.engine.util.XmlNamespace;
import net.sf.jasperreports.engine.xml.JRXmlWriter;

/**
 * HC XML writer.
 */
public class HighchartsXmlWriter implements ComponentXmlWriter
{
	/**
	 * Used to look up the component bundle for the namespace schema location and to read the
	 * configured report version.
	 */
	private final JasperReportsContext jasperReportsContext;

	protected VersionComparator versionComparator = new VersionComparator();

	public HighchartsXmlWriter(JasperReportsContext jasperReportsContext)
	{
		this.jasperReportsContext = jasperReportsContext;
	}
	
	/**
	 * Always answers true, so a chart element is written whatever the element or writer.
	 */
	@Override
	public boolean isToWrite(JRComponentElement componentElement, JRXmlWriter reportWriter) 
	{
		return true;
	}

	public void writeToXml(JRComponentElement componentElement, JRXmlWriter reportWriter) throws IOException 
	{
		Component component = componentElement.getComponent();
		
		ComponentKey componentKey = componentElement.getComponentKey();
		String namespaceURI = componentKey.getNamespace();
		// The schema location comes from the XML parser registered for the component's namespace,
		// so the namespace declaration that is written matches the one that parser publishes.
		String schemaLocation = ComponentsEnvironment.getInstance(jasperReportsContext)
				.getBundle(namespaceURI).getXmlParser().getPublicSchemaLocation();
		XmlNamespace namespace = new XmlNamespace(namespaceURI, 
				componentKey.getNamespacePrefix(), schemaLocation);

		if (component instanceof ChartComponent) 
		{
			ChartComponent chart = (ChartComponent) component;

			writeChart(reportWriter, chart, namespace);
		} 
		else 
		{
			// Only ChartComponent instances are written; any other component stops the write with
			// a runtime exception that names its class.
			throw new JRRuntimeException("Unknown component type "
					+ component.getClass().getName());
		}
	}
	
	/**
	 * The properties arrive as a raw list and each entry is cast to ChartProperty, so the list
	 * must hold only that type. Each entry becomes one element named elementName, carrying name
	 * and value attributes and a nested propertyExpression.
	 */
	protected void writeProperties(JRXmlWriteHelper writer, List properties, String elementName) throws IOException
	{
		Iterator it = properties.iterator();
		while (it.hasNext())
		{
			ChartProperty property = (ChartProperty) it.next();

			writer.startElement(elementName);
			writer.addEncodedAttribute("name", property.getName());
			writer.addEncodedAttribute("value", property.getValue());
			
			writer.writeExpression("propertyExpression", property.getValueExpression());
			
			writer.closeElement();
		}
	}
	
	
	protected void writeChart(JRXmlWriter reportWriter, ChartComponent chart, XmlNamespace namespace) throws IOException
	{
		JRXmlWriteHelper writer = reportWriter.getXmlWriteHelper();

		// Attributes must be added right after startElement and before any child element is
		// written, which is why all of them come before the hyperlink.
		writer.startElement("chart", namespace);
		
		writer.addAttribute("type", chart.getType());
		writer.addAttribute("rowLevel", chart.getRowLevel());
		writer.addAttribute("columnLevel", chart.getColumnLevel());
		writer.addAttribute("preferredHeight", chart.getPreferredHeight());
		writer.addAttribute("detailChartEnabled", chart.getDetailChartEnabled());
		
		// The third argument is the default, so the attribute is written only when the evaluation
		// time differs from NOW.
		writer.addAttribute(
				"evaluationTime", 
				chart.getEvaluationTimeValue(), 
				EvaluationTimeEnum.NOW
				);
		writer.addEncodedAttribute("evaluationGroup", chart.getEvaluationGroup());
		
		reportWriter.writeHyperlink("hyperlink", chart.getHyperlink());
		
		List<ChartSetting> chartSettings = chart.getChartSettings();
		// A null settings, series, contributor or property list is skipped and produces no child
		// elements.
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
			reportWriter.writeMultiAxisData(multiAxisData);
		}
		
		writer.writeExpression("multiAxisDataSourceExpression", chart.getMultiAxisDataSourceExpression());

		List<ChartSeries> series = chart.getChartSeries();
		if (series != null)
		{
			for (ChartSeries chartSeries : series)
			{
				writeChartSeries(writer, chartSeries);
			}
		}
		
		writer.closeElement();
	}
	
	protected void writeChartSeries(JRXmlWriteHelper writer, ChartSeries chartSeries) throws IOException
	{
		writer.startElement("series");
		writer.addEncodedAttribute("name", chartSeries.getName());
		// Written only when false, since true is passed as the default.
		writer.addAttribute("visible", chartSeries.isVisible(), true);
		
		List<ChartSeriesContributor> contributors = chartSeries.getContributors();
		if (contributors != null)
		{
			for (ChartSeriesContributor contributor : contributors)
			{
				writeChartSeriesContributor(writer, contributor);
			}
		}
		
		writer.closeElement();
	}
	
	protected void writeChartSeriesContributor(JRXmlWriteHelper writer, 
			ChartSeriesContributor contributor) throws IOException
	{
		writer.startElement("contributor");
		writer.addEncodedAttribute("name", contributor.getName());
		
		List<ChartSeriesProperty> properties = contributor.getContributorProperties();
		if (properties != null)
		{
			for (ChartSeriesProperty property : properties)
			{
				writeContributorProperty(writer, property);
			}
		}
		
		writer.closeElement();
	}
	
	protected void writeContributorProperty(JRXmlWriteHelper writer, 
			ChartSeriesProperty property) throws IOException
	{
		writer.startElement("contributorProperty");
		writer.addEncodedAttribute("name", property.getName());
		writer.addAttribute("valueType", property.getValueType());
		writer.addEncodedAttribute("value", property.getValue());
		
		writer.writeExpression("valueExpression", property.getValueExpression());

		writer.closeElement();
	}
	
	/**
	 * Compares the report version configured under net.sf.jasperreports.report.version with
	 * oldVersion. For example, a configured 6.2.0 against 6.0.0 compares positive and yields true,
	 * and an equal version also yields true.
	 */
	protected boolean isNewerVersionOrEqual(String oldVersion)
	{
		JRPropertiesUtil properties = JRPropertiesUtil.getInstance(jasperReportsContext);
		String version = properties.getProperty("net.sf.jasperreports.report.version");
		int comparison = versionComparator.compare(version, oldVersion);
		
		return comparison >= 0;
	}
}
