/*
 * Component manager that keeps the default behavior except for XML writing, where each call
 * returns a new HighchartsXmlWriter bound to the given context.
 */
package com.brirenex.jasperreports.highcharts;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.component.ComponentXmlWriter;
import net.sf.jasperreports.engine.component.DefaultComponentManager;

public class HighchartsComponentManager extends DefaultComponentManager 
{

	@Override
	public ComponentXmlWriter getComponentXmlWriter(JasperReportsContext jasperReportsContext) {
		return new HighchartsXmlWriter(jasperReportsContext);
	}

}
