package com.brirenex.jasperreports.jrs.bursting;

import com.brirenex.jasperserver.dto.job.ClientReportJob;

/**
 * Extension point used by BurstingScriptlet. Returning null hands the job to the next registered
 * scheduler.
 */
public interface ReportJobScheduler 
{

	/**
	 * Schedules the given report job.
	 * The method is supposed to return the scheduled instance of the report job.
	 * 
	 * @param burstingContext the bursting context
	 * @param reportJob the unscheduled report job
	 * @return the scheduled report job instance, or <code>null</code> if this scheduler cannot schedule the job
	 */
	ClientReportJob scheduleJob(BurstingContext burstingContext, ClientReportJob reportJob);

}
