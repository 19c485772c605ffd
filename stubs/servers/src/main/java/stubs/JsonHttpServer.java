/*
 * The HTTP plumbing the stand-in servers share (not a stand-in itself): a server on a free loopback
 * port, over HTTPS when given a configurator, that answers each request with what route() returns,
 * under the server's lock. A Refusal answers its status with refused(message) ({"error": message}),
 * any other failure 500. route() may set the Content-Type (else application/json), or answer the
 * exchange itself and return null.
 */
package stubs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class JsonHttpServer implements AutoCloseable
{
	public static final class Refusal extends Exception
	{
		private static final long serialVersionUID = 1L;
		
		public final int status;
		
		public Refusal (int status, String message)
		{
			super(message);
			this.status = status;
		}
	}
	
	protected static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
	
	protected final HttpServer server;
	
	protected JsonHttpServer () throws IOException
	{
		this(null);
	}
	
	protected JsonHttpServer (HttpsConfigurator tls) throws IOException
	{
		InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		if (tls == null)
			server = HttpServer.create(loopback, 0);
		else
		{
			HttpsServer https = HttpsServer.create(loopback, 0);
			https.setHttpsConfigurator(tls);
			server = https;
		}
		server.createContext("/", this::handle);
		server.start();
	}
	
	protected abstract String route (HttpExchange exchange) throws Exception;
	
	/** The body of a refusal. */
	protected String refused (String message)
	{
		return JSON.toJson(Map.of("error", message));
	}
	
	/** scheme://host:port, without a trailing slash. */
	protected String origin ()
	{
		return (server instanceof HttpsServer ? "https" : "http") + "://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}
	
	@Override
	public void close ()
	{
		server.stop(0);
	}
	
	private void handle (HttpExchange exchange) throws IOException
	{
		try (exchange)
		{
			int status = 200;
			String body;
			try
			{
				synchronized (this)
				{
					body = route(exchange);
				}
			}
			catch (Refusal e)
			{
				status = e.status;
				body = refused(e.getMessage());
			}
			catch (Exception e)
			{
				status = 500;
				body = refused(String.valueOf(e));
			}
			if (body == null)
				return;
			byte[] bytes = body.getBytes(UTF_8);
			if (!exchange.getResponseHeaders().containsKey("Content-Type"))
				exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
		}
	}
	
	/** A JSON object, or a 400 refusal. */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> object (String json) throws Refusal
	{
		try
		{
			if (JSON.fromJson(json) instanceof Map<?, ?> map)
				return (Map<String, Object>) map;
		}
		catch (IOException | RuntimeException e)
		{
			// Falls through to the refusal.
		}
		throw new Refusal(400, "Expected a JSON object");
	}
	
	/** A query string or form body, decoded; a name without a value maps to "". */
	protected static Map<String, String> query (String raw)
	{
		Map<String, String> values = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&"))
				if (!pair.isEmpty())
				{
					String[] nameAndValue = pair.split("=", 2);
					values.put(URLDecoder.decode(nameAndValue[0], UTF_8), nameAndValue.length < 2 ? "" : URLDecoder.decode(nameAndValue[1], UTF_8));
				}
		return values;
	}
}
