/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;


import java.util.List;

public class ClientJobMailNotification
{
	private List<String> toAddresses;
	private List<String> ccAddresses;
	private List<String> bccAddresses;
	private String subject;
	private String messageText;
	private ClientMailNotificationSendType resultSendType;
	private Boolean skipEmptyReports;
	private Boolean skipNotificationWhenJobFails;
	private String messageTextWhenJobFails;
	private Boolean includingStackTraceWhenJobFails;

	public List<String> getToAddresses()
	{
		return toAddresses;
	}

	public void setToAddresses(List<String> toAddresses)
	{
		this.toAddresses = toAddresses;
	}

	public List<String> getCcAddresses()
	{
		return ccAddresses;
	}

	public void setCcAddresses(List<String> ccAddresses)
	{
		this.ccAddresses = ccAddresses;
	}

	public List<String> getBccAddresses()
	{
		return bccAddresses;
	}

	public void setBccAddresses(List<String> bccAddresses)
	{
		this.bccAddresses = bccAddresses;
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

	public ClientMailNotificationSendType getResultSendType()
	{
		return resultSendType;
	}

	public void setResultSendType(ClientMailNotificationSendType resultSendType)
	{
		this.resultSendType = resultSendType;
	}

	public Boolean getSkipEmptyReports()
	{
		return skipEmptyReports;
	}

	public void setSkipEmptyReports(Boolean skipEmptyReports)
	{
		this.skipEmptyReports = skipEmptyReports;
	}

	public Boolean getSkipNotificationWhenJobFails()
	{
		return skipNotificationWhenJobFails;
	}

	public void setSkipNotificationWhenJobFails(Boolean skipNotificationWhenJobFails)
	{
		this.skipNotificationWhenJobFails = skipNotificationWhenJobFails;
	}

	public String getMessageTextWhenJobFails()
	{
		return messageTextWhenJobFails;
	}

	public void setMessageTextWhenJobFails(String messageTextWhenJobFails)
	{
		this.messageTextWhenJobFails = messageTextWhenJobFails;
	}

	public Boolean getIncludingStackTraceWhenJobFails()
	{
		return includingStackTraceWhenJobFails;
	}

	public void setIncludingStackTraceWhenJobFails(Boolean includingStackTraceWhenJobFails)
	{
		this.includingStackTraceWhenJobFails = includingStackTraceWhenJobFails;
	}
}
