/*
 * Turns a chart component into its fill-time object, choosing between an image-producing fill and
 * a generic print element fill from a boolean configuration property. The SVG image producer is
 * injected by setter and handed only to the image variant. Cloning defers to the fill component's
 * own createClone, so every component passed in must be a ChartFillComponent.
 */
package com.brirenex.jasperreports.highcharts.charts;

import com.brirenex.jasperreports.highcharts.charts.render.ChartSvgImageProducer;

import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.component.Component;
import net.sf.jasperreports.engine.component.ComponentFillFactory;
import net.sf.jasperreports.engine.component.FillComponent;
import net.sf.jasperreports.engine.fill.JRFillCloneFactory;
import net.sf.jasperreports.engine.fill.JRFillObjectFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChartFillFactory implements ComponentFillFactory 
{
	
	private static final Log log = LogFactory.getLog(ChartFillFactory.class);

	/**
	 * Set through setSvgImageProducer; if it is left unset, the image variant receives null.
	 */
	private ChartSvgImageProducer svgImageProducer;
	
	@Override
	public FillComponent toFillComponent(Component component, JRFillObjectFactory factory)
	{
		JRPropertiesUtil properties = JRPropertiesUtil.getInstance(
				factory.getFiller().getJasperReportsContext());
		// The property is read from the filler's JasperReportsContext, so each filled report can
		// switch independently.
		boolean generateImage = properties.getBooleanProperty(
				"com.brirenex.jasperreports.highcharts.generate.image");
		
		ChartComponent chart = (ChartComponent) component;
		ChartFillComponent fillComponent;
		if (generateImage)
		{
			fillComponent = new ChartFillImage(chart, factory, svgImageProducer);
		}
		else
		{
			fillComponent = new ChartFillGenericElement(chart, factory);
		}
		
		if (log.isDebugEnabled())
		{
			log.debug("created " + fillComponent + " for " + chart);
		}
		
		return fillComponent;
	}

	@Override
	public FillComponent cloneFillComponent(FillComponent component, JRFillCloneFactory factory)
	{
		ChartFillComponent chart = (ChartFillComponent) component;
		return (FillComponent) chart.createClone(factory);
	}
	
	public ChartSvgImageProducer getSvgImageProducer()
	{
		return svgImageProducer;
	}

	public void setSvgImageProducer(ChartSvgImageProducer svgImageProducer)
	{
		this.svgImageProducer = svgImageProducer;
	}

}
