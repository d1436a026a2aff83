/*
 * Stand-in for the report server's client library enum of the same name, which no registry
 * serves: constant names of its own.
 */
package com.brirenex.jasperserver.dto.job;

public enum ClientJobAlertRecipient
{
	NONE, OWNER, ADMIN, OWNER_AND_ADMIN
}
