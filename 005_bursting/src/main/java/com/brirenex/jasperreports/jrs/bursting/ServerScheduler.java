/*
 * Sends a report job to a server's REST jobs endpoint and returns the job the server sends back.
 * The job is serialized to JSON and sent by PUT. A 200 response is parsed into a ClientReportJob.
 * Any other status becomes an error whose reason is, in order: the server's error descriptor, its
 * joined validation messages, or a truncated raw body.
 */
package com.brirenex.jasperreports.jrs.bursting;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.brirenex.jasperreports.data.jrs.IReconnectable;
import com.brirenex.jasperreports.data.jrs.JacksonMapper;
import com.brirenex.jasperserver.dto.common.ErrorDescriptor;
import com.brirenex.jasperserver.dto.job.ClientReportJob;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

public class ServerScheduler
{

	private static final Log log = LogFactory.getLog(ServerScheduler.class);
	
	/**
	 * Caps the raw response text used as a last-resort error reason. A 1000-character body gives
	 * its first 400 characters, and a 50-character body is used whole.
	 */
	private static final int RESPONSE_LENGTH_LIMIT = 400;
	
	private JacksonMapper jsonMapper = new JacksonMapper();
	
	public ClientReportJob scheduleJob(IReconnectable<CloseableHttpClient> connection, ClientReportJob job)
	{
		if (log.isDebugEnabled())
		{
			log.debug("scheduling job " + job.getLabel() + " for report " + job.getSource().getReportUnitURI());
		}
		
		try
		{
			String jsonPayoad = jsonMapper.getObjectMapper().writeValueAsString(job);
			if (log.isTraceEnabled())
			{
				log.trace("bursting job creation request: " + jsonPayoad);
			}
			
			// The base URL is joined to the path directly, so it must end with a slash.
			HttpPut request = new HttpPut(connection.getBaseURL() + "rest_v2/jobs");
			request.setEntity(new StringEntity(jsonPayoad, StandardCharsets.UTF_8));
			request.setHeader("Content-Type", "application/job+json");
			request.setHeader("Accept", "application/job+json");
			
			try (CloseableHttpResponse response = connection.getConnection().execute(request))
			{
				// The body is read before the status check so that failure responses can supply
				// the error reason.
				String responseString = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Report job creation failed with status " + response.getStatusLine().getStatusCode() 
								+ ", response: " + responseString);
					}
					String reason = readErrorDescriptor(responseString);
					if (reason == null)
					{
						reason = readErrorMessages(responseString);
					}
					if (reason == null)
					{
						reason = responseString.substring(0, Math.min(responseString.length(), RESPONSE_LENGTH_LIMIT));
					}
					
					// BurstingException is a JRException, so the catch below wraps it in a
					// JRRuntimeException.
					throw new BurstingException("Report job creation failed: " + reason);
				}
				
				if (log.isTraceEnabled())
				{
					log.trace("bursting job creation response: " + responseString);
				}
				
				// Only status 200 counts as success, and the server's returned job replaces the
				// job that was sent.
				ClientReportJob createdJob = jsonMapper.getObjectMapper().readValue(responseString, ClientReportJob.class);
				
				if (log.isDebugEnabled())
				{
					log.debug("scheduled job " + createdJob.getId());
				}
				
				return createdJob;
			}
		}
		catch (IOException | JRException e)
		{
			// This catch also takes Jackson processing errors, which are IOExceptions.
			throw new JRRuntimeException(e);
		}
	}

	protected String readErrorDescriptor(String responseString) 
	{
		String message = null;
		try 
		{
			ErrorDescriptor ed = jsonMapper.getObjectMapper().readValue(responseString, ErrorDescriptor.class);
			// The message is used as a format pattern filled from the parameters. For example,
			// "Job %s invalid" with parameters ["x"] gives "Job x invalid". Without a message the
			// error code is used, which may be null and so fall through to the next reader.
			message = ed.getMessage() != null ? 
					String.format(ed.getMessage(), (Object[])ed.getParameters()) : ed.getErrorCode();
		} 
		catch (JsonProcessingException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug("failed to read error descriptor: " + e.getMessage());
			}
		}

		return message;
	}
	
	protected String readErrorMessages(String responseString)
	{
		try
		{
			JsonNode responseNode = jsonMapper.getObjectMapper().readTree(responseString);
			JsonNode errorsNode = responseNode.get("error");
			
			// Expects an "error" member that is a non-empty array. Any other shape gives null.
			if (errorsNode == null || errorsNode.getNodeType() != JsonNodeType.ARRAY
					|| errorsNode.size() == 0)
			{
				return null;
			}
			
			StringBuilder messages = new StringBuilder();
			boolean allMessages = true;
			
			for (int i = 0; i < errorsNode.size(); i++)
			{
				JsonNode ei = errorsNode.get(i);
				
				JsonNode messageNode = ei.get("defaultMessage");
				
				// A defaultMessage that is not a JSON string counts as missing.
				String message = messageNode != null && messageNode.getNodeType() == JsonNodeType.STRING ? 
						messageNode.asText() : null;
				
				// A single entry without a message rejects the whole list, so partial reasons are
				// never returned.
				if (message == null || message.isEmpty())
				{
					allMessages = false;
					break;
				}
				
				if (messages.length() > 0)
				{
					messages.append("; ");
				}
				messages.append(message);
			}
			
			// Entries "a" and "b" give "a; b". A null result makes the caller fall back to the raw
			// body.
			if (allMessages && messages.length() > 0)
			{
				return messages.toString();
			}
			else
			{
				return null;
			}
		} 
		catch (JsonProcessingException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug("failed to read response json: " + e.getMessage());
			}
		}
		
		return null;
	}
	
}
