package com.brirenex.jasperreports.jrs.bursting;

import java.util.Map;

import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.repo.RepositoryContext;

/**
 * Gives a ReportJobScheduler access to the running report's contexts, parameters and evaluated
 * bursting properties. BurstingScriptlet builds a new one for each job it creates.
 */
public interface BurstingContext 
{

	/**
	 * Returns the JasperReports context that can be used by the report job scheduler.
	 * 
	 * @return the JasperReports context
	 */
	JasperReportsContext getJasperReportsContext();

	/**
	 * Returns the repository context that can be used by the report job scheduler.
	 * 
	 * @return the repository context
	 */
	RepositoryContext getRepositoryContext();

	/**
	 * Retrieves the value of a report parameter.
	 * 
	 * @param name the name of the parameter
	 * @return the value of the parameter
	 */
	Object getReportParameter(String name);
	
	/**
	 * Returns the bursting scriptlet properties.
	 * 
	 * @return the resolved values of the bursting scriptlet properties
	 */
	Map<String, Object> getBurstingProperties();

}
