/*
 * Stand-in for the IPS store and SMART Health Link server, which can't be had. It is written from
 * the calls of org.bralaren.android.phr.service.ips.IPSStoreHTTPClient (the store) and of
 * SHLLoaderHelper and SHLParser (a reader of the link). It listens on loopback at an ephemeral port.
 *
 * POST create {data, exp (epoch seconds), passcode, contentType (optional)}: keeps the IPS bundle
 *   (or, with contentType application/smart-health-card, a health card file that another sharer
 *   links) encrypted (JWE, dir, A256GCM) with a new 32-byte key and answers {id, shl}; shl is
 *   "shlink:/" and the base64url of {url (this link's manifest), key (base64url), exp, flag "P", label}.
 * POST delete {id}: forgets the link; an unknown id answers 404.
 * POST manifests/{id} {recipient, passcode}: a wrong passcode answers 401, an expired or unknown
 *   link 404; else {files: [{contentType (application/fhir+json unless given), location files/{id}}]}.
 * GET files/{id}: the encrypted bundle (compact JWE), under the same expiry.
 * A request without its fields answers 400; errors carry {"error": ...}.
 */
package stubs.shl;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.squareup.moshi.JsonReader;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okio.Buffer;
import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ShlServer extends JsonHttpServer
{
	private record Link(String jwe, long exp, String passcode, String contentType) {}
	
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Link> links = new HashMap<>();
	
	private ShlServer () throws IOException
	{
	}
	
	/**
	 * Starts a server on a free loopback port.
	 */
	public static ShlServer start () throws IOException
	{
		return new ShlServer();
	}
	
	/**
	 * The store's base URL, for the ips.store.url setting (no trailing slash).
	 */
	public String baseUrl ()
	{
		return origin();
	}
	
	/** Keeps the bundle as the app wrote it, byte for byte. */
	private String create (String requestBody) throws IOException, JOSEException, Refusal
	{
		String data = null;
		Object exp = null, passcode = null;
		String contentType = "application/fhir+json";
		JsonReader reader = JsonReader.of(new Buffer().writeUtf8(requestBody));
		reader.beginObject();
		while (reader.hasNext())
		{
			switch (reader.nextName())
			{
				case "data" -> data = reader.nextSource().readUtf8();
				case "exp" -> exp = reader.nextLong();
				case "passcode" -> passcode = reader.nextString();
				case "contentType" -> contentType = reader.nextString();
				default -> reader.skipValue();
			}
		}
		if (data == null || !(exp instanceof Long expiry) || !(passcode instanceof String code))
			throw new Refusal(400, "data, exp and passcode are required");
		String id = UUID.randomUUID().toString();
		byte[] key = new byte[32];
		random.nextBytes(key);
		JWEObject jwe = new JWEObject(new JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A256GCM)
			.contentType(contentType).build(), new Payload(data));
		jwe.encrypt(new DirectEncrypter(key));
		links.put(id, new Link(jwe.serialize(), expiry, code, contentType));
		Base64.Encoder base64url = Base64.getUrlEncoder().withoutPadding();
		Map<String, Object> link = new LinkedHashMap<>();
		link.put("url", baseUrl() + "/manifests/" + id);
		link.put("key", base64url.encodeToString(key));
		link.put("exp", expiry);
		link.put("flag", "P");
		link.put("label", "International Patient Summary");
		String shl = "shlink:/" + base64url.encodeToString(JSON.toJson(link).getBytes(UTF_8));
		return JSON.toJson(Map.of("id", id, "shl", shl));
	}
	
	/** The link under id while it is live; null once it expired or was deleted. */
	private Link live (String id)
	{
		Link link = links.get(id);
		return link == null || link.exp() * 1000 < System.currentTimeMillis() ? null : link;
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Exception
	{
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		if ("POST".equals(method) && path.equals("/create"))
			return create(body);
		if ("POST".equals(method) && path.equals("/delete"))
		{
			if (links.remove(String.valueOf(object(body).get("id"))) == null)
				throw new Refusal(404, "unknown link");
			return "{}";
		}
		if ("POST".equals(method) && path.startsWith("/manifests/"))
		{
			String id = path.substring("/manifests/".length());
			Map<String, Object> request = object(body);
			Link link = live(id);
			if (link == null)
				throw new Refusal(404, "no such link");
			if (!link.passcode().equals(request.get("passcode")))
				throw new Refusal(401, "invalid passcode");
			return "{\"files\":[{\"contentType\":\"" + link.contentType() + "\",\"location\":\"" + baseUrl() + "/files/" + id + "\"}]}";
		}
		if ("GET".equals(method) && path.startsWith("/files/"))
		{
			Link link = live(path.substring("/files/".length()));
			if (link == null)
				throw new Refusal(404, "no such file");
			exchange.getResponseHeaders().set("Content-Type", "application/jose");
			return link.jwe();
		}
		throw new Refusal(404, "not found");
	}
}
