/*
 * Stand-in for the report server's client library enum of the same name, which no registry
 * serves: constant names of its own.
 */
package com.brirenex.jasperserver.dto.job;

public enum ClientMailNotificationSendType
{
	SEND, SEND_ATTACHMENT, SEND_ATTACHMENT_NOZIP, SEND_EMBED, SEND_ATTACHMENT_ZIP_ALL, SEND_EMBED_ZIP_ALL_OTHERS
}
