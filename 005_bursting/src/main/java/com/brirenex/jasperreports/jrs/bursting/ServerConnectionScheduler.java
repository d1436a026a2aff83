/*
 * Schedules a report job on a server connection. It takes the connection from the JRS_CONNECTION
 * report parameter or, failing that, builds one from a data adapter whose location is given in the
 * bursting properties. It then hands the job to ServerScheduler. Returning null when no connection
 * can be had lets the caller try other schedulers.
 */
package com.brirenex.jasperreports.jrs.bursting;

import com.brirenex.jasperreports.data.jrs.IReconnectable;
import com.brirenex.jasperreports.data.jrs.JrsDataAdapter;
import com.brirenex.jasperreports.data.jrs.JrsDataAdapterService;
import com.brirenex.jasperserver.dto.job.ClientReportJob;

import net.sf.jasperreports.data.DataAdapter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.ParameterContributorContext;
import net.sf.jasperreports.repo.DataAdapterResource;
import net.sf.jasperreports.repo.RepositoryUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.client.CloseableHttpClient;

public class ServerConnectionScheduler implements ReportJobScheduler
{
	private static final Log log = LogFactory.getLog(ServerConnectionScheduler.class);
	
	public static final String PROPERTY_SERVER_DATA_ADAPTER = "com.brirenex.jasperreports.jrs.bursting.server.data.adapter";
	
	private ServerScheduler serverScheduler = new ServerScheduler();
	
	@SuppressWarnings("unchecked")
	@Override
	public ClientReportJob scheduleJob(BurstingContext context, ClientReportJob job) 
	{
		// A connection supplied by the report belongs to the caller and is reused without being
		// closed.
		IReconnectable<CloseableHttpClient> connection = (IReconnectable<CloseableHttpClient>) context.getReportParameter("JRS_CONNECTION");
		boolean createdConnection = false;
		if (connection == null)
		{
			connection = createConnection(context);
			
			if (connection == null)
			{
				// Neither a parameter connection nor an adapter location exists, so this scheduler
				// declines the job.
				return null;
			}
			
			createdConnection = true;
		}
		
		try
		{
			return serverScheduler.scheduleJob(connection, job);
		}
		finally
		{
			// Only a connection created here is closed, and it is closed even when scheduling
			// throws.
			if (createdConnection)
			{
				connection.close();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected IReconnectable<CloseableHttpClient> createConnection(BurstingContext context)
	{
		// This is the resolved value from the evaluated scriptlet properties, so it may come from
		// an expression.
		String adapterLocation = (String) context.getBurstingProperties().get(PROPERTY_SERVER_DATA_ADAPTER);
		
		if (adapterLocation != null)
		{
			try
			{
				RepositoryUtil repository = RepositoryUtil.getInstance(context.getRepositoryContext());
				DataAdapterResource dataAdapterResource = repository.getResourceFromLocation(adapterLocation, DataAdapterResource.class);
				
				DataAdapter dataAdapter = dataAdapterResource.getDataAdapter();
				// Any other adapter type is rejected as an error, not passed over to the next
				// scheduler.
				if (!(dataAdapter instanceof JrsDataAdapter))
				{
					throw new JRRuntimeException("Bursting scriptlet data adapter is not a server data adapter but " + dataAdapter.getClass());
				}
				
				// The two null arguments are passed as they stand. Only the repository context is
				// supplied.
				ParameterContributorContext contributorContext = new ParameterContributorContext(
						context.getRepositoryContext(), null, null);
				JrsDataAdapterService adapterService = new JrsDataAdapterService(contributorContext, 
						(JrsDataAdapter) dataAdapter);
				
				// Connects before returning, so the caller can use the connection at once.
				adapterService.reconnect();

				return (IReconnectable<CloseableHttpClient>) adapterService;
			}
			catch (JRException e)
			{
				throw new JRRuntimeException("Failed to load bursting server data adapter", e);
			}
		}
		else
		{
			return null;
		}
	}

}
