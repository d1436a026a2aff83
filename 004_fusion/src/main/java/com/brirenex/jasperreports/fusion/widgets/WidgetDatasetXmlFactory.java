/*
 * When an XML design is parsed, this factory creates a DesignWidgetDataset and fills in the
 * standard element-dataset attributes from the tag.
 */
package com.brirenex.jasperreports.fusion.widgets;

import net.sf.jasperreports.engine.xml.JRElementDatasetFactory;

import org.xml.sax.Attributes;

public class WidgetDatasetXmlFactory extends JRElementDatasetFactory
{

	@Override
	public Object createObject(Attributes atts)
	{
		DesignWidgetDataset dataset = new DesignWidgetDataset();
		
		setDatasetAtts(atts, dataset);

		return dataset;
	}
	
}
