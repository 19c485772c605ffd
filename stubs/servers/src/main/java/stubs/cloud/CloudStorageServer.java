/*
 * Stand-in for the cloud storage service behind cloud sharing with a partner, which can't be had.
 * It is written from the calls of org.bralaren.android.phr.service.cloud.DefaultCloudStorageHTTPClient
 * and DefaultCloudStorageAccessTokenRepository. It listens on loopback at an ephemeral port (the app
 * reads it from the cloud.storage.url setting) and knows one client (clientId/clientSecret, the
 * cloud.storage.client.id/.secret settings), sent as client_id and client_secret headers.
 *
 *   POST api/v1/users {deeplink, expiration_seconds} (client headers): registers a user for the
 *        partner's deep link; answers {access_token (a JWT with a user_id claim), refresh_token}.
 *   POST api/v1/users/authorization/refresh {refresh_token} (client headers): a new pair; a used or
 *        unknown refresh token answers 400.
 *   POST api/v1/users/{user_id}/sync (Bearer access token): keeps the records, data groups, proxies
 *        and authorization consents the app uploads (by client ids); answers {}.
 *   POST api/v1/users/{user_id}/archive (Bearer): forgets the user.
 *   GET api/v1/sharing-partners/{id} (client headers): a partner added by addPartner (name, logo_uri,
 *        consent_message, no signing keys); an unknown one answers 404.
 * Wrong client credentials or a missing/unknown access token answer 401; a malformed body 400.
 */
package stubs.cloud;

import com.nimbusds.jose.PlainHeader;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.PlainJWT;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class CloudStorageServer extends JsonHttpServer
{
	private final String clientId;
	private final String clientSecret;
	private final Map<String, String> accessTokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>();
	/** Per storage user: "records", "data_groups", "proxies", "authorization_consents" by client id. */
	private final Map<String, Map<String, Map<String, Object>>> users = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> partners = new HashMap<>();
	
	private CloudStorageServer (String clientId, String clientSecret) throws IOException
	{
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}
	
	public static CloudStorageServer start (String clientId, String clientSecret) throws IOException
	{
		return new CloudStorageServer(clientId, clientSecret);
	}
	
	public String baseUrl ()
	{
		return origin();
	}
	
	/** Makes a sharing partner known. */
	public synchronized void addPartner (String id, String name, String logoUri, String consentMessage)
	{
		partners.put(id, Map.of("identifier", id, "name", name, "logo_uri", logoUri, "consent_message", consentMessage, "signing_keys", List.of()));
	}
	
	/** The registered storage users. */
	public synchronized List<String> users ()
	{
		return List.copyOf(users.keySet());
	}
	
	/** What a user's uploads hold under kind ("records", "data_groups", "proxies", "authorization_consents"), by client id. */
	public synchronized Map<String, Object> uploaded (String userId, String kind)
	{
		return Map.copyOf(users.getOrDefault(userId, Map.of()).getOrDefault(kind, Map.of()));
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Refusal, IOException
	{
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("GET") && path.startsWith("/api/v1/sharing-partners/"))
		{
			client(exchange);
			Map<String, Object> partner = partners.get(path.substring("/api/v1/sharing-partners/".length()));
			if (partner == null)
				throw new Refusal(404, "No such partner: " + path);
			return JSON.toJson(partner);
		}
		if (!exchange.getRequestMethod().equals("POST"))
			throw new Refusal(404, "No such endpoint: " + path);
		String text = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		Map<String, Object> request = text.isBlank() ? Map.of() : object(text);
		if (path.equals("/api/v1/users"))
		{
			client(exchange);
			if (!(request.get("deeplink") instanceof String) || !(request.get("expiration_seconds") instanceof Number))
				throw new Refusal(400, "deeplink and expiration_seconds are required");
			String userId = UUID.randomUUID().toString();
			users.put(userId, new HashMap<>());
			return tokens(userId);
		}
		if (path.equals("/api/v1/users/authorization/refresh"))
		{
			client(exchange);
			String userId = refreshTokens.remove(String.valueOf(request.get("refresh_token")));
			if (userId == null || !users.containsKey(userId))
				throw new Refusal(400, "Unknown refresh token");
			return tokens(userId);
		}
		String[] parts = path.split("/");
		if (parts.length == 6 && path.startsWith("/api/v1/users/"))
		{
			String userId = parts[4];
			String header = exchange.getRequestHeaders().getFirst("Authorization");
			if (header == null || !userId.equals(accessTokens.get(header.replaceFirst("^Bearer ", ""))) || !users.containsKey(userId))
				throw new Refusal(401, "No valid access token for " + userId);
			if (parts[5].equals("archive"))
			{
				users.remove(userId);
				return "{}";
			}
			if (parts[5].equals("sync"))
			{
				keep(userId, request, "records", "client_record_id");
				keep(userId, request, "data_groups", "client_data_group_id");
				keep(userId, request, "proxies", null);
				keep(userId, request, "authorization_consents", "client_data_group_id");
				return "{}";
			}
		}
		throw new Refusal(404, "No such endpoint: " + path);
	}
	
	@SuppressWarnings("unchecked")
	private void keep (String userId, Map<String, Object> request, String kind, String idKey) throws Refusal
	{
		if (!(request.get(kind) instanceof List<?> list))
			throw new Refusal(400, kind + " is required");
		Map<String, Object> kept = users.get(userId).computeIfAbsent(kind, k -> new LinkedHashMap<>());
		for (Object item : list)
		{
			Map<String, Object> entry = (Map<String, Object>) item;
			kept.put(idKey != null ? String.valueOf(entry.get(idKey)) : entry.get("client_data_group_id") + "/" + entry.get("client_record_id"), entry);
		}
	}
	
	private void client (HttpExchange exchange) throws Refusal
	{
		if (!clientId.equals(exchange.getRequestHeaders().getFirst("client_id")) || !clientSecret.equals(exchange.getRequestHeaders().getFirst("client_secret")))
			throw new Refusal(401, "Unknown client");
	}
	
	private String tokens (String userId)
	{
		String access = new PlainJWT(new PlainHeader(), new JWTClaimsSet.Builder().claim("user_id", userId).jwtID(UUID.randomUUID().toString()).build()).serialize();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, userId);
		refreshTokens.put(refresh, userId);
		return JSON.toJson(Map.of("access_token", access, "refresh_token", refresh));
	}
}
