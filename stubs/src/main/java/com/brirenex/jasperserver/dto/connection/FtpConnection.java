/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: only its FTP type enum, with constant names of its own.
 */
package com.brirenex.jasperserver.dto.connection;

public class FtpConnection
{
	public enum FtpType
	{
		ftp, ftps, sftp
	}
}
