/*
 * Stand-in for the report server's client library enum of the same name, which no registry
 * serves: constant names of its own.
 */
package com.brirenex.jasperserver.dto.job;

public enum ClientJobAlertState
{
	NONE, ALL, FAIL_ONLY, SUCCESS_ONLY
}
