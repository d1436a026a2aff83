/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;


import java.util.List;

public class ClientJobAlert
{
	private List<String> toAddresses;
	private ClientJobAlertRecipient recipient;
	private ClientJobAlertState jobState;
	private String subject;
	private String messageText;
	private String messageTextWhenJobFails;
	private Boolean includingStackTrace;
	private Boolean includingReportJobInfo;

	public List<String> getToAddresses()
	{
		return toAddresses;
	}

	public void setToAddresses(List<String> toAddresses)
	{
		this.toAddresses = toAddresses;
	}

	public ClientJobAlertRecipient getRecipient()
	{
		return recipient;
	}

	public void setRecipient(ClientJobAlertRecipient recipient)
	{
		this.recipient = recipient;
	}

	public ClientJobAlertState getJobState()
	{
		return jobState;
	}

	public void setJobState(ClientJobAlertState jobState)
	{
		this.jobState = jobState;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public void setMessageText(String messageText)
	{
		this.messageText = messageText;
	}

	public String getMessageTextWhenJobFails()
	{
		return messageTextWhenJobFails;
	}

	public void setMessageTextWhenJobFails(String messageTextWhenJobFails)
	{
		this.messageTextWhenJobFails = messageTextWhenJobFails;
	}

	public Boolean getIncludingStackTrace()
	{
		return includingStackTrace;
	}

	public void setIncludingStackTrace(Boolean includingStackTrace)
	{
		this.includingStackTrace = includingStackTrace;
	}

	public Boolean getIncludingReportJobInfo()
	{
		return includingReportJobInfo;
	}

	public void setIncludingReportJobInfo(Boolean includingReportJobInfo)
	{
		this.includingReportJobInfo = includingReportJobInfo;
	}
}
