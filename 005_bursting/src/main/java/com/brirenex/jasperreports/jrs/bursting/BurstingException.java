/*
 * Signals a bursting failure as a scriptlet exception, with either a message alone or a message
 * plus its cause.
 */
package com.brirenex.jasperreports.jrs.bursting;

import net.sf.jasperreports.engine.JRScriptletException;

public class BurstingException extends JRScriptletException
{

	private static final long serialVersionUID = 1L;

	public BurstingException(String message, Exception e) 
	{
		super(message, e);
	}

	public BurstingException(String message) 
	{
		super(message);
	}
	
}
