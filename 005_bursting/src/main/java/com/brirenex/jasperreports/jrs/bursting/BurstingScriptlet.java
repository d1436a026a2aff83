/*
 * Creates a report job for each detail record when the burst time is detail. It reads the burst
 * time once at report init, defaulting to detail. For each record it evaluates the scriptlet
 * properties and wraps them, the dataset contexts and parameter lookup in a BurstingContext.
 * ReportJobCreator builds the job from that context. When enabled, the job goes to the registered
 * schedulers, and the job that results can be stored in a report variable.
 */
package com.brirenex.jasperreports.jrs.bursting;

import com.brirenex.jasperserver.dto.job.ClientReportJob;

import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExpression;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JRScriptletException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.repo.RepositoryContext;

public class BurstingScriptlet extends JRDefaultScriptlet 
{

	public static final String PROPERTY_SCOPE_QUALIFICATION = "com.brirenex.jasperreports.jrs.bursting.BurstingScriptlet";
	public static final String PROPERTY_CATEGORY_BURSTING = "net.sf.jasperreports.metadata.property.category:bursting";
	
	/**
	 * Moment at which the report job is created.
	 * The valid values are detail.
	 */
	public static final String PROPERTY_BURST_TIME = "com.brirenex.jasperreports.jrs.bursting.time";
	
	/**
	 * Enables scheduling of the created report job.
	 */
	public static final String PROPERTY_ENABLED = "com.brirenex.jasperreports.jrs.bursting.enabled";
	
	/**
	 * Report variable to store the resulting ClientReportJob object into.
	 */
	public static final String PROPERTY_RESULT_VARIABLE = "com.brirenex.jasperreports.jrs.bursting.result.variable";

	public static final String BURST_TIME_DETAIL = "detail";
	
	/**
	 * Stays null until beforeReportInit runs, and beforeDetailEval depends on that call having set
	 * it.
	 */
	private String burstTime;
	
	protected void scheduleReport(byte evaluation)
			throws JRScriptletException 
	{
		Map<String, Object> properties;
		try
		{
			// Properties are evaluated again for every record, so their values can follow the
			// current row.
			properties = evaluateProperties(evaluation);
		}
		catch (JRException e)
		{
			throw new BurstingException("Failed to evaluate scriptlet properties", e);
		}
		
		// The anonymous context reads the dataset and the properties of this one call, so each job
		// sees only its own record's values.
		BurstingContext burstingContext = new BurstingContext()
		{
			@Override
			public JasperReportsContext getJasperReportsContext()
			{
				return dataset.getJasperReportsContext();
			}

			@Override
			public RepositoryContext getRepositoryContext()
			{
				return dataset.getRepositoryContext();
			}

			@Override
			public Object getReportParameter(String name)
			{
				try
				{
					return getParameterValue(name, false);
				}
				catch (JRScriptletException e)
				{
					// Wrapped as a runtime exception because the interface method declares no
					// checked exception.
					throw new JRRuntimeException(e);
				}
			}

			@Override
			public Map<String, Object> getBurstingProperties()
			{
				return properties;
			}
		};
		
		ReportJobCreator jobCreator = new ReportJobCreator();
		ClientReportJob reportJob = jobCreator.createReportJob(burstingContext);
		
		ClientReportJob resultJob;
		// A missing or false enabled flag keeps the job unscheduled, and the job as built is what
		// gets stored.
		Boolean enabled = (Boolean) properties.get(PROPERTY_ENABLED);
		if (enabled != null && enabled)
		{
			resultJob = scheduleJob(burstingContext, reportJob);
		}
		else
		{
			resultJob = reportJob;
		}
		
		// With no result variable named, the job is built, and scheduled if enabled, but never
		// stored.
		String resultVariable = (String) properties.get(PROPERTY_RESULT_VARIABLE);
		if (resultVariable != null)
		{
			setVariableValue(resultVariable, resultJob);
		}
	}
	
	protected ClientReportJob scheduleJob(BurstingContext burstingContext, ClientReportJob reportJob) 
			throws BurstingException
	{	
		List<ReportJobScheduler> schedulers = dataset.getJasperReportsContext().getExtensions(ReportJobScheduler.class);
		ClientReportJob scheduledJob = null;
		// Schedulers are tried in registry order, and the first to return a non-null job wins. A
		// scheduler that returns null lets the next one try.
		for (ReportJobScheduler scheduler : schedulers)
		{
			scheduledJob = scheduler.scheduleJob(burstingContext, reportJob);
			if (scheduledJob != null)
			{
				break;
			}
		}
		if (scheduledJob == null)
		{
			// Reached with an empty extension list too.
			throw new BurstingException("No scheduler available to burst report job");
		}
		
		return scheduledJob;
	}
	
	public void beforeReportInit() throws JRScriptletException 
	{
		if (scriptletDefinition.hasProperties())
		{
			burstTime =  scriptletDefinition.getPropertiesMap().getProperty(PROPERTY_BURST_TIME);
		}
		
		// Also covers a definition that has properties but no burst time among them.
		if (burstTime == null)
		{
			burstTime = BURST_TIME_DETAIL;
		}
	}

	public void beforeGroupInit(String groupName) throws JRScriptletException 
	{
		//NOP
	}

	public void beforeDetailEval() throws JRScriptletException 
	{
		if (burstTime.equals(BURST_TIME_DETAIL))
		{
			// No job is created during the sorting pass over the records.
			if (!dataset.isSortingData())
			{
				scheduleReport(JRExpression.EVALUATION_ESTIMATED);
			}
		}
	}

}
