/*
 * Declares the settings of a repository-server data adapter: server and datasource URLs,
 * organization, credentials and single sign-on fields, as getter and setter pairs that
 * JrsDataAdapterService partly reads.
 */
package com.brirenex.jasperreports.data.jrs;

import net.sf.jasperreports.data.DataAdapter;


public interface JrsDataAdapter extends DataAdapter
{
	public String getServerUrl();
	public void setServerUrl(String serverUrl);

	/**
	 * At login a non-blank organization is appended to the username after a "|" separator.
	 */
	public String getOrganization();
	public void setOrganization(String organization);

	public String getUsername();
	public void setUsername(String username);

	public String getPassword();
	public void setPassword(String password);

	public String getDatasourceUrl();
	public void setDatasourceUrl(String datasourceUrl);

	public boolean isUseSSO();
	public void setUseSSO(boolean useSSO);

	public String getSsoUuid();
	public void setSsoUuid(String ssoUuid);
}
