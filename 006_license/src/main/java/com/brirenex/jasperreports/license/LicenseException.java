/*
 * Unchecked exception that carries a string error code, drawn from the constants below, and
 * optional message arguments alongside the plain message, so callers can tell license failures
 * apart by code.
 */
package com.brirenex.jasperreports.license;

public class LicenseException extends RuntimeException
{
	public static final String CODE_INTERNAL_ERROR = "license.internal.error";
	public static final String CODE_NO_PROVIDER = "license.no.provider";
	public static final String CODE_FEATURE_DISABLED = "license.feature.disabled";
	public static final String CODE_INVALID = "license.invalid";
	public static final String CODE_INVALID_STATE = "license.invalid.state";
	public static final String CODE_EXPIRED = "license.expired";
	public static final String CODE_CORRUPTED = "license.corrupted";
	public static final String CODE_MISSING = "license.missing";
	
	private static final long serialVersionUID = 1L;

	private final String code;
	private final Object[] args;
	
	/**
	 * Leaves the arguments null, so getErrorArguments returns null for exceptions built this way.
	 */
	public LicenseException(String code, String message)
	{
		this(code, message, null);
	}
	
	public LicenseException(String code, String message, Object[] args)
	{
		super(message);
		this.code = code;
		this.args = args;
	}

	public String getErrorCode()
	{
		return code;
	}

	public Object[] getErrorArguments()
	{
		return args;
	}
}
