/*
 * Stand-in for the report server, which can't be had here: a plain HTTP server that answers the
 * requests the extensions send it (login, report jobs; see the README). It is no copy of the real
 * server.
 */
package com.brirenex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReportServerStandIn
{
	/** A request the server received: its path, headers and form or body. */
	public static class Received
	{
		public final String path;
		public final Headers headers;
		public final Map<String, String> form;
		public final String body;

		Received(String path, Headers headers, Map<String, String> form, String body)
		{
			this.path = path;
			this.headers = headers;
			this.form = form;
			this.body = body;
		}
	}

	private final HttpServer server;
	/** "user" or "user|organization" to password */
	private final Map<String, String> users = new HashMap<>();
	/** session id to login name */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
	private final ObjectMapper mapper = new ObjectMapper();
	/** the report jobs received, as the server stored them */
	private final ArrayNode jobs = mapper.createArrayNode();
	private final AtomicLong jobIds = new AtomicLong(1000);

	/**
	 * @param port the loopback port, 0 for a free one
	 * @param userSpecs each "user:password" or "user|organization:password"
	 */
	public ReportServerStandIn(int port, String... userSpecs) throws IOException
	{
		for (String spec : userSpecs)
		{
			int colon = spec.indexOf(':');
			users.put(spec.substring(0, colon), spec.substring(colon + 1));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length < 2)
		{
			System.err.println("usage: ReportServerStandIn <port> <user[|organization]:password>...");
			System.exit(2);
		}
		String[] userSpecs = new String[args.length - 1];
		System.arraycopy(args, 1, userSpecs, 0, userSpecs.length);
		ReportServerStandIn standIn = new ReportServerStandIn(Integer.parseInt(args[0]), userSpecs);
		standIn.start();
		System.out.println("Report server stand-in listening on " + standIn.getBaseUrl());
	}

	public void start()
	{
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The base URL the server answers under, ending with a slash. */
	public String getBaseUrl()
	{
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The report jobs stored so far, each with the id the server gave it. */
	public List<JsonNode> getJobs()
	{
		synchronized (jobs)
		{
			List<JsonNode> list = new ArrayList<>();
			jobs.forEach(list::add);
			return list;
		}
	}

	public List<Received> getReceived()
	{
		synchronized (received)
		{
			return new ArrayList<>(received);
		}
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		String body = read(exchange.getRequestBody());
		try
		{
			// Only a POST counts as a login in this stub, and any path ending in /rest_v2/login
			// matches; the real server also takes its login parameters on a GET request.
			if (path.endsWith("/rest_v2/login") && "POST".equals(exchange.getRequestMethod()))
			{
				Map<String, String> form = parseForm(body);
				received.add(new Received(path, exchange.getRequestHeaders(), form, body));
				login(exchange, form);
			}
			else if (path.endsWith("/rest_v2/jobs"))
			{
				received.add(new Received(path, exchange.getRequestHeaders(), Collections.emptyMap(), body));
				jobs(exchange, body);
			}
			else
			{
				received.add(new Received(path, exchange.getRequestHeaders(), Collections.emptyMap(), body));
				respond(exchange, 404, "text/plain", "Not found: " + path);
			}
		}
		finally
		{
			exchange.close();
		}
	}

	private void login(HttpExchange exchange, Map<String, String> form) throws IOException
	{
		String user = form.get("j_username");
		String password = users.get(user);
		if (password == null || !password.equals(form.get("j_password")))
		{
			respond(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		String session = UUID.randomUUID().toString();
		// Sessions stored here never expire, so a cookie stays valid for as long as this server
		// runs, unlike the real server, whose sessions time out.
		sessions.put(session, user);
		exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		respond(exchange, 200, "text/plain", "");
	}

	/**
	 * PUT stores a job and answers it with its new id; GET lists the stored jobs. Both need the
	 * session cookie of a login.
	 */
	private void jobs(HttpExchange exchange, String body) throws IOException
	{
		if (sessionUser(exchange) == null)
		{
			respond(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		if ("GET".equals(exchange.getRequestMethod()))
		{
			// GET answers a bare JSON array of the full stored jobs, unlike the real server, which
			// lists job summaries under a jobsummary key.
			respond(exchange, 200, "application/json", mapper.writeValueAsString(getJobs()));
			return;
		}
		if (!"PUT".equals(exchange.getRequestMethod()))
		{
			respond(exchange, 405, "text/plain", "Method not allowed");
			return;
		}
		JsonNode job;
		try
		{
			job = mapper.readTree(body);
		}
		catch (JsonProcessingException e)
		{
			respond(exchange, 400, "application/json", error("job.invalid.json", "The job is no JSON: %s", e.getOriginalMessage()));
			return;
		}
		// Only label and source.reportUnitURI are checked here; the real server also rejects a job
		// that lacks other required fields, such as a trigger, output formats or a base output
		// file name.
		if (!job.isObject() || job.path("label").asText("").isEmpty())
		{
			respond(exchange, 400, "application/json", error("field.error.missing", "Field %s is missing", "label"));
			return;
		}
		if (job.path("source").path("reportUnitURI").asText("").isEmpty())
		{
			respond(exchange, 400, "application/json", error("field.error.missing", "Field %s is missing", "source.reportUnitURI"));
			return;
		}
		ObjectNode stored = (ObjectNode) job;
		// Ids count up from 1001, and the id is the only field this stub adds to the stored job;
		// the real server also fills in fields such as the job's version and owner.
		stored.put("id", jobIds.incrementAndGet());
		synchronized (jobs)
		{
			jobs.add(stored);
		}
		System.out.println("Report job " + stored.get("id") + " stored: " + stored.get("label").asText()
				+ ", report " + stored.get("source").get("reportUnitURI").asText() + ", parameters " + stored.get("source").path("parameters"));
		respond(exchange, 200, "application/job+json", mapper.writeValueAsString(stored));
	}

	private String error(String errorCode, String message, String... parameters) throws JsonProcessingException
	{
		ObjectNode error = mapper.createObjectNode();
		error.put("errorCode", errorCode);
		error.put("message", message);
		ArrayNode parameterNodes = error.putArray("parameters");
		for (String parameter : parameters)
		{
			parameterNodes.add(parameter);
		}
		return mapper.writeValueAsString(error);
	}

	/** The login name of the request's JSESSIONID cookie, or null without a valid one. */
	protected String sessionUser(HttpExchange exchange)
	{
		List<String> cookies = exchange.getRequestHeaders().get("Cookie");
		if (cookies != null)
		{
			for (String header : cookies)
			{
				for (String cookie : header.split(";"))
				{
					String[] nameValue = cookie.trim().split("=", 2);
					if (nameValue.length == 2 && nameValue[0].equals("JSESSIONID") && sessions.containsKey(nameValue[1]))
					{
						return sessions.get(nameValue[1]);
					}
				}
			}
		}
		return null;
	}

	private static void respond(HttpExchange exchange, int status, String contentType, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
		{
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(bytes);
			}
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException
	{
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&"))
		{
			if (!pair.isEmpty())
			{
				String[] nameValue = pair.split("=", 2);
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return form;
	}
}
