/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;

import java.util.Set;

import com.brirenex.jasperserver.dto.common.OutputFormat;

public class ClientReportJob
{
	private Long id;
	private String label;
	private String description;
	/**
	 * This stub holds only a simple trigger, written as a plain object; in the real class the
	 * trigger is a general type that also takes calendar triggers, and its JSON nests the trigger
	 * under its kind, such as simpleTrigger.
	 */
	private ClientJobSimpleTrigger trigger;
	private ClientJobSource source;
	private Set<OutputFormat> outputFormats;
	private String outputLocale;
	private String outputTimeZone;
	private String baseOutputFilename;
	private ClientJobRepositoryDestination repositoryDestination;
	private ClientJobMailNotification mailNotification;
	private ClientJobAlert alert;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public ClientJobSimpleTrigger getTrigger()
	{
		return trigger;
	}

	public void setTrigger(ClientJobSimpleTrigger trigger)
	{
		this.trigger = trigger;
	}

	public ClientJobSource getSource()
	{
		return source;
	}

	public void setSource(ClientJobSource source)
	{
		this.source = source;
	}

	public Set<OutputFormat> getOutputFormats()
	{
		return outputFormats;
	}

	public void setOutputFormats(Set<OutputFormat> outputFormats)
	{
		this.outputFormats = outputFormats;
	}

	public String getOutputLocale()
	{
		return outputLocale;
	}

	public void setOutputLocale(String outputLocale)
	{
		this.outputLocale = outputLocale;
	}

	public String getOutputTimeZone()
	{
		return outputTimeZone;
	}

	public void setOutputTimeZone(String outputTimeZone)
	{
		this.outputTimeZone = outputTimeZone;
	}

	public String getBaseOutputFilename()
	{
		return baseOutputFilename;
	}

	public void setBaseOutputFilename(String baseOutputFilename)
	{
		this.baseOutputFilename = baseOutputFilename;
	}

	public ClientJobRepositoryDestination getRepositoryDestination()
	{
		return repositoryDestination;
	}

	public void setRepositoryDestination(ClientJobRepositoryDestination repositoryDestination)
	{
		this.repositoryDestination = repositoryDestination;
	}

	public ClientJobMailNotification getMailNotification()
	{
		return mailNotification;
	}

	public void setMailNotification(ClientJobMailNotification mailNotification)
	{
		this.mailNotification = mailNotification;
	}

	public ClientJobAlert getAlert()
	{
		return alert;
	}

	public void setAlert(ClientJobAlert alert)
	{
		this.alert = alert;
	}
}
