/*
 * Keeps default component handling, but each getComponentXmlWriter call returns a new
 * FusionXmlWriter built with the given context.
 */
package com.brirenex.jasperreports.fusion;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.component.ComponentXmlWriter;
import net.sf.jasperreports.engine.component.DefaultComponentManager;

public class FusionComponentManager extends DefaultComponentManager 
{

	@Override
	public ComponentXmlWriter getComponentXmlWriter(JasperReportsContext jasperReportsContext)
	{
		return new FusionXmlWriter(jasperReportsContext);
	}

}
