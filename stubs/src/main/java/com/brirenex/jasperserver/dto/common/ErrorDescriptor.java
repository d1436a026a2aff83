/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.common;


public class ErrorDescriptor
{
	private String errorCode;
	private String message;
	private String[] parameters;

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String[] getParameters()
	{
		return parameters;
	}

	public void setParameters(String[] parameters)
	{
		this.parameters = parameters;
	}
}
