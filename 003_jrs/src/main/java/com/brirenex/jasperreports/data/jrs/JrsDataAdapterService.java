/*
 * Logs in to a repository server over HTTP and hands the live client to a report fill through its
 * parameters. contributeParameters calls reconnect, which turns the configured server URL into
 * baseURL, builds a new Apache HttpClient and closes the previous one. It then either posts the
 * credentials to rest_v2/login or, when the context holds a token, sends that token as a
 * JSESSIONID cookie instead. The service itself goes into the parameters, so consumers call
 * getConnection, getBaseURL, reconnect and close on the shared httpClient and baseURL fields.
 */
package com.brirenex.jasperreports.data.jrs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.data.AbstractDataAdapterService;
import net.sf.jasperreports.engine.JRDataset;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.ParameterContributorContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds an HTTP connection to local parameters.  Supports reconnect and close to manage
 * the connection as well.
 *
 */
public class JrsDataAdapterService  extends AbstractDataAdapterService implements IReconnectable<CloseableHttpClient>
{
	private static final Log log = LogFactory.getLog(JrsDataAdapterService.class);

	public static final String PARAMETER_JRS_CONNECTION = "JRS_CONNECTION";

	public static final String PARAMETER_JRS_DATASOURCE_PATH = "com.brirenex.jrs.data.source";

	public static final String PROPERTY_PREFIX_REQUEST_HEADER = "com.brirenex.jasperreports.data.jrs.request.header.";

	// State for Reconnect
	private CloseableHttpClient httpClient;
	private String baseURL;

	
	public JrsDataAdapterService(ParameterContributorContext paramContribContext, JrsDataAdapter dataAdapter) {
		super(paramContribContext, dataAdapter);
	}

	@Override
	public void contributeParameters(Map<String, Object> parameters) throws JRException 
	{
		// The returned client is ignored; with no server URL reconnect returns null early and
		// leaves any earlier client in place.
		reconnect();

		// The service is stored even when no connection was made, so callers must check
		// getConnection for null.
		parameters.put(PARAMETER_JRS_CONNECTION, this);

		JrsDataAdapter da = (JrsDataAdapter) getDataAdapter();
		// The datasource path is added only when it is non-empty.
		if (da.getDatasourceUrl() != null && !da.getDatasourceUrl().isEmpty())
			parameters.put(PARAMETER_JRS_DATASOURCE_PATH, da.getDatasourceUrl());
	}


	@Override
	public CloseableHttpClient reconnect() throws JRException
	{
		try
		{
			HttpClientBuilder clientBuilder = HttpClients.custom();
			// This manager keeps a single connection, so each response must be closed before the
			// client can send another request.
			clientBuilder.setConnectionManager(new BasicHttpClientConnectionManager());

			JrsDataAdapter da = (JrsDataAdapter) getDataAdapter();

			// No server configured, nothing to connect to
			if (da.getServerUrl() == null || da.getServerUrl().trim().isEmpty())
				return null;

			// Force proper ending on the base URL
			baseURL = da.getServerUrl().trim();
			if (baseURL.endsWith("/services/repository/"))
				baseURL = baseURL.substring(0, baseURL.lastIndexOf("/services/repository/"));
			else if (baseURL.endsWith("services/repository"))
				baseURL = baseURL.substring(0, baseURL.lastIndexOf("/services/repository"));

			if (!baseURL.endsWith("/"))
				baseURL += "/";

			HttpPost loginRequest = new HttpPost(baseURL + "rest_v2/login");


			List<NameValuePair> prms = new ArrayList<>();

			prms.add(new BasicNameValuePair("forceDefaultRedirect", "false"));

			if (da.getUsername() != null && !da.getUsername().isEmpty())
			{
				// For example, user "jasperadmin" with organization "org1" is sent as
				// "jasperadmin|org1". The blank check trims the organization, but the value is
				// appended untrimmed.
				prms.add(new BasicNameValuePair("j_username", da.getUsername() + (da.getOrganization() != null && da.getOrganization().trim().length() > 0 ? ("|" + da.getOrganization()) : "")));
				prms.add(new BasicNameValuePair("j_password", da.getPassword()));
			}

			// Each property under the header prefix becomes a header on the login request. For
			// example, suffix "Accept-Language" becomes that header's name.
			// A service made outside a fill (as the bursting scheduler makes one) has no dataset:
			// it takes the context's properties alone.
			JRDataset dataset = getParameterContributorContext().getDataset();
			JRPropertiesUtil propertiesUtil = JRPropertiesUtil.getInstance(getJasperReportsContext());
			List<JRPropertiesUtil.PropertySuffix> headerProperties = dataset == null ? propertiesUtil.getProperties(PROPERTY_PREFIX_REQUEST_HEADER) : propertiesUtil.getAllProperties(dataset, PROPERTY_PREFIX_REQUEST_HEADER);
			for (JRPropertiesUtil.PropertySuffix property : headerProperties)
				loginRequest.addHeader(property.getSuffix(), property.getValue());

			// The form body is built even on the token path, where the request is never sent.
			loginRequest.setEntity(new UrlEncodedFormEntity(prms, "UTF-8"));

			// A session token in the context is used as the session cookie instead of logging in
			JasperReportsContext jrContext = getJasperReportsContext();
			// A null context means no token, so the login path is taken.
			String token = jrContext == null ? null : (String) jrContext.getValue("token");

			if (token != null) {
				URL repoUrlObj = null;
				try {
					repoUrlObj = new URL(baseURL);
				} catch (MalformedURLException e) {
					// A malformed base URL is rethrown unchecked rather than as the JRException
					// this method declares.
					throw new JRRuntimeException(e);
				}

				BasicCookieStore cookieStore = new BasicCookieStore();

				//Adding session cookie
				BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", token);
				cookie.setDomain(repoUrlObj.getHost());
				cookie.setPath(repoUrlObj.getPath());
				cookieStore.addCookie(cookie);

				clientBuilder.setDefaultCookieStore(cookieStore);
			}

			// The old client is closed only after all settings for the new one are ready;
			// afterwards the field holds only the new client.
			dispose();
			httpClient = clientBuilder.build();

			// If we do not already have a token login
			if (token == null) {
				// Try-with-resources closes the response, releasing the single managed connection
				// for later requests.
				try (CloseableHttpResponse response = httpClient.execute(loginRequest)) {
					// Any status other than 200, redirects included, throws an IOException subtype
					// that the catch below wraps in a JRException.
					if (response.getStatusLine().getStatusCode() != 200)
						throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
				}
			}

			return httpClient;
		}
		catch (IOException e) {
			throw new JRException(e);
		}
	}

	public void dispose()
	{
		try
		{
			// The field is not cleared, so getConnection still returns the client after it has
			// been closed.
			if (httpClient != null) httpClient.close();
		}
		catch (IOException e)
		{
			log.error("Error closing connection", e);
		}
	}

	@Override
	public CloseableHttpClient getConnection() throws JRException
	{
		// Returns null until reconnect has passed the server URL check and built a client.
		return httpClient;
	}

	@Override
	public String getBaseURL()
	{
		return baseURL;
	}

	@Override
	public void close()
	{
		dispose();
	}
}
