/*
 * Holds a server data adapter's settings as plain properties, which Jackson writes to and reads
 * from a data adapter file under the root name jrsDataAdapter.
 */
package com.brirenex.jasperreports.data.jrs;

import com.fasterxml.jackson.annotation.JsonRootName;

import net.sf.jasperreports.data.AbstractDataAdapter;

/**
 * The server data adapter as a data adapter file holds it.
 */
@JsonRootName(value = "jrsDataAdapter")
public class JrsDataAdapterImpl extends AbstractDataAdapter implements JrsDataAdapter
{
	/**
	 * Base address given to the service; JrsDataAdapterTest sets it to the server base URL plus
	 * "services/repository".
	 */
	private String serverUrl;
	private String organization;
	private String username;
	/**
	 * Stored exactly as set; this class applies no encoding.
	 */
	private String password;
	/**
	 * Repository path of the data source on the server, such as "/datasources/sales".
	 */
	private String datasourceUrl;
	/**
	 * Like ssoUuid, this is only stored and returned here; nothing in this class reads it.
	 */
	private boolean useSSO;
	private String ssoUuid;

	@Override
	public String getServerUrl()
	{
		return serverUrl;
	}

	@Override
	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}

	@Override
	public String getOrganization()
	{
		return organization;
	}

	@Override
	public void setOrganization(String organization)
	{
		this.organization = organization;
	}

	@Override
	public String getUsername()
	{
		return username;
	}

	@Override
	public void setUsername(String username)
	{
		this.username = username;
	}

	@Override
	public String getPassword()
	{
		return password;
	}

	@Override
	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public String getDatasourceUrl()
	{
		return datasourceUrl;
	}

	@Override
	public void setDatasourceUrl(String datasourceUrl)
	{
		this.datasourceUrl = datasourceUrl;
	}

	@Override
	public boolean isUseSSO()
	{
		return useSSO;
	}

	@Override
	public void setUseSSO(boolean useSSO)
	{
		this.useSSO = useSSO;
	}

	@Override
	public String getSsoUuid()
	{
		return ssoUuid;
	}

	@Override
	public void setSsoUuid(String ssoUuid)
	{
		this.ssoUuid = ssoUuid;
	}
}
