/*
 * Stand-in for a health provider's SMART on FHIR authorization server, which can't be had. Written
 * from the app's AppAuth calls (authorization request with PKCE, code exchange, refresh) and the
 * SMART App Launch names it reads (the patient in the token response). It listens on loopback over
 * HTTPS (LoopbackTls) and holds its codes and tokens in memory.
 *
 * The browser step is driven by the run, as a user would tap through: GET authorize answers 302 to
 * the client's redirect_uri with a code (or with error=access_denied while refusing) and the state.
 * The user signs in as the patient given to signIn. POST token exchanges a code once, for the same
 * client and redirect_uri, checking the PKCE verifier against the challenge (S256 or plain), and
 * trades a live refresh token for a new pair. A client with a secret set must present it (Basic or
 * form). expireAccessTokens and revokeTokens make FhirServer refuse the tokens (401), and revoked
 * refresh tokens are refused (400 invalid_grant).
 *
 * Endpoints (relative to baseUrl()): GET authorize, POST token.
 */
package stubs.provider;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SmartAuthServer extends JsonHttpServer
{
	private record Grant(String clientId, String redirectUri, String scope, String patient, String challenge, String method) {}
	
	private record Token(String clientId, String scope, String patient, Instant expires) {}
	
	private static final Duration ACCESS_TOKEN_LIFETIME = Duration.ofHours(1);
	
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Grant> codes = new HashMap<>();
	private final Map<String, Token> accessTokens = new HashMap<>();
	private final Map<String, Token> refreshTokens = new HashMap<>();
	private final Map<String, String> clientSecrets = new HashMap<>();
	private String patient;
	private boolean refusing;
	
	private SmartAuthServer () throws IOException
	{
		super(LoopbackTls.configurator());
	}
	
	/**
	 * Starts a server on a free loopback port.
	 */
	public static SmartAuthServer start () throws IOException
	{
		return new SmartAuthServer();
	}
	
	public String baseUrl ()
	{
		return origin() + "/";
	}
	
	public String authorizeUrl ()
	{
		return baseUrl() + "authorize";
	}
	
	public String tokenUrl ()
	{
		return baseUrl() + "token";
	}
	
	/**
	 * The patient the user signs in as: authorize grants its launch context.
	 */
	public synchronized SmartAuthServer signIn (String patientId)
	{
		patient = patientId;
		refusing = false;
		return this;
	}
	
	/**
	 * While set, the user denies the authorization and authorize redirects with access_denied.
	 */
	public synchronized SmartAuthServer refuse (boolean refuse)
	{
		refusing = refuse;
		return this;
	}
	
	/**
	 * Makes a confidential client: its token requests must carry this secret.
	 */
	public synchronized SmartAuthServer setClientSecret (String clientId, String secret)
	{
		clientSecrets.put(clientId, secret);
		return this;
	}
	
	/**
	 * Every access token issued so far expires now; refresh tokens stay good.
	 */
	public synchronized void expireAccessTokens ()
	{
		accessTokens.replaceAll((token, grant) -> new Token(grant.clientId, grant.scope, grant.patient, Instant.now().minusSeconds(1)));
	}
	
	/**
	 * Revokes every access and refresh token issued so far.
	 */
	public synchronized void revokeTokens ()
	{
		accessTokens.clear();
		refreshTokens.clear();
	}
	
	/**
	 * The patient in context of a live access token, or null when the token is unknown, expired or
	 * revoked.
	 */
	public synchronized String patientOf (String accessToken)
	{
		Token token = accessToken == null ? null : accessTokens.get(accessToken);
		return token == null || token.expires.isBefore(Instant.now()) ? null : token.patient;
	}
	
	@Override
	protected String route (HttpExchange exchange) throws IOException, Refusal
	{
		String path = exchange.getRequestURI().getPath();
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		if (path.equals("/authorize") && exchange.getRequestMethod().equals("GET"))
			return authorize(exchange, query(exchange.getRequestURI().getRawQuery()));
		if (path.equals("/token") && exchange.getRequestMethod().equals("POST"))
			return token(exchange, query(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
		throw new Refusal(404, "not_found");
	}
	
	private String authorize (HttpExchange exchange, Map<String, String> query) throws IOException, Refusal
	{
		String redirect = query.get("redirect_uri");
		String clientId = query.get("client_id");
		String method = query.getOrDefault("code_challenge_method", query.containsKey("code_challenge") ? "plain" : null);
		if (redirect == null || clientId == null || !"code".equals(query.get("response_type"))
			|| (method != null && !method.equals("S256") && !method.equals("plain")))
			throw new Refusal(400, "invalid_request");
		String answer;
		if (refusing || patient == null)
			answer = "error=access_denied";
		else
		{
			String code = secret();
			codes.put(code, new Grant(clientId, redirect, query.getOrDefault("scope", ""), patient, query.get("code_challenge"), method));
			answer = "code=" + code;
		}
		if (query.containsKey("state"))
			answer += "&state=" + URLEncoder.encode(query.get("state"), UTF_8);
		exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + answer);
		exchange.sendResponseHeaders(302, -1);
		return null;
	}
	
	private String token (HttpExchange exchange, Map<String, String> form) throws Refusal
	{
		String clientId = form.get("client_id");
		String secret = form.get("client_secret");
		String basic = exchange.getRequestHeaders().getFirst("Authorization");
		if (basic != null && basic.startsWith("Basic "))
		{
			String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), UTF_8).split(":", 2);
			clientId = URLDecoder.decode(pair[0], UTF_8);
			secret = pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : null;
		}
		if (clientId == null || (clientSecrets.containsKey(clientId) && !clientSecrets.get(clientId).equals(secret)))
			throw new Refusal(401, "invalid_client");
		Token grant;
		if ("authorization_code".equals(form.get("grant_type")))
		{
			Grant code = codes.remove(String.valueOf(form.get("code")));
			if (code == null || !code.clientId.equals(clientId) || !code.redirectUri.equals(form.get("redirect_uri"))
				|| !verifierMatches(code, form.get("code_verifier")))
				throw new Refusal(400, "invalid_grant");
			grant = new Token(clientId, code.scope, code.patient, null);
		}
		else if ("refresh_token".equals(form.get("grant_type")))
		{
			grant = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
			if (grant == null || !grant.clientId.equals(clientId))
				throw new Refusal(400, "invalid_grant");
		}
		else
			throw new Refusal(400, "unsupported_grant_type");
		String accessToken = secret();
		String refreshToken = secret();
		accessTokens.put(accessToken, new Token(clientId, grant.scope, grant.patient, Instant.now().plus(ACCESS_TOKEN_LIFETIME)));
		refreshTokens.put(refreshToken, grant);
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("access_token", accessToken);
		body.put("token_type", "Bearer");
		body.put("expires_in", ACCESS_TOKEN_LIFETIME.toSeconds());
		body.put("scope", grant.scope);
		body.put("refresh_token", refreshToken);
		body.put("patient", grant.patient);
		return JSON.toJson(body);
	}
	
	private static boolean verifierMatches (Grant code, String verifier)
	{
		if (code.challenge == null)
			return true;
		if (verifier == null)
			return false;
		if (code.method.equals("plain"))
			return code.challenge.equals(verifier);
		try
		{
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(UTF_8));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(code.challenge);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
	
	private String secret ()
	{
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
