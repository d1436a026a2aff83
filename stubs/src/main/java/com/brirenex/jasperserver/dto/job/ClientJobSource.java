/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;


import java.util.Map;

public class ClientJobSource
{
	private String reportUnitURI;
	private Map<String, String[]> parameters;

	public String getReportUnitURI()
	{
		return reportUnitURI;
	}

	public void setReportUnitURI(String reportUnitURI)
	{
		this.reportUnitURI = reportUnitURI;
	}

	public Map<String, String[]> getParameters()
	{
		return parameters;
	}

	public void setParameters(Map<String, String[]> parameters)
	{
		this.parameters = parameters;
	}
}
