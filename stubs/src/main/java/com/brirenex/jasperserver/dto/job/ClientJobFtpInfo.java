/*
 * Stand-in for the report server's client library class of the same name, which no registry
 * serves: a plain bean with the members the bursting part uses, written and read as JSON.
 */
package com.brirenex.jasperserver.dto.job;


import com.brirenex.jasperserver.dto.connection.FtpConnection;

public class ClientJobFtpInfo
{
	private String serverName;
	private Integer port;
	private FtpConnection.FtpType type;
	private String protocol;
	private String folderPath;
	private String userName;
	private String password;
	private Boolean implicit;
	private String sshKey;
	private String sshPassphrase;
	private String prot;
	private Long pbsz;

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public Integer getPort()
	{
		return port;
	}

	public void setPort(Integer port)
	{
		this.port = port;
	}

	public FtpConnection.FtpType getType()
	{
		return type;
	}

	public void setType(FtpConnection.FtpType type)
	{
		this.type = type;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getFolderPath()
	{
		return folderPath;
	}

	public void setFolderPath(String folderPath)
	{
		this.folderPath = folderPath;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public Boolean getImplicit()
	{
		return implicit;
	}

	public void setImplicit(Boolean implicit)
	{
		this.implicit = implicit;
	}

	public String getSshKey()
	{
		return sshKey;
	}

	public void setSshKey(String sshKey)
	{
		this.sshKey = sshKey;
	}

	public String getSshPassphrase()
	{
		return sshPassphrase;
	}

	public void setSshPassphrase(String sshPassphrase)
	{
		this.sshPassphrase = sshPassphrase;
	}

	public String getProt()
	{
		return prot;
	}

	public void setProt(String prot)
	{
		this.prot = prot;
	}

	public Long getPbsz()
	{
		return pbsz;
	}

	public void setPbsz(Long pbsz)
	{
		this.pbsz = pbsz;
	}
}
