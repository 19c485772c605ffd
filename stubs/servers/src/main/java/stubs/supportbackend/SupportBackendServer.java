/*
 * Stand-in for the app's support backend, which can't be had. It is written from the calls of
 * org.bralaren.android.common.supportserviceclients.appattestationservice.AppAttestationServiceClient
 * and the JSON names that the Moshi adapters and serializers beside it read and write. It listens on
 * loopback at an ephemeral port and serves only what the run gives it (put, setRemoteConfig, load):
 * directory entries are handed back as the run wrote them.
 *
 * Attestation: the device attestation API behind the real service is not rebuilt. The run sets the
 * verdict (setDeviceGenuine, true unless set); the statement the app sends must carry the nonce this
 * server issued. Nonces, attestation tokens, identity tokens and service-auth tokens are ES256 JWTs
 * signed with a key the server makes at start; its public half is served at .well-known/jwks.json.
 * API access tokens are opaque; directory calls without a live one answer 401, and a refresh token
 * trades once for a new pair. A missing entry or code answers 404, a refused attestation 403, a
 * malformed request 400, each with the {"error": ...} body ServiceCallback reads.
 *
 * Endpoints (relative to baseUrl()):
 *   GET  .well-known/jwks.json                    GET  remote-config
 *   GET  attestation/nonce                         POST attestation/complete
 *   POST service-auth/continue                     POST auth/token, auth/refresh
 *   with a bearer access token:
 *   POST identity-token, identity-token/verify     POST referrer-info/decrypt
 *   GET  providers, sites, issuers, apps (pages: modified_after, page; count/next/previous/results)
 *   GET  providers/{id}, sites/{id}, issuers/{id}, apps/{uuid}, invitation-codes/{code}
 *   GET  providers/{id}/client-secret              GET  vaccines (a plain array)
 */
package stubs.supportbackend;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.gen.ECKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.squareup.moshi.JsonReader;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class SupportBackendServer extends JsonHttpServer
{
	/**
	 * What the run can fill: each directory's path, the file load reads it from (path + ".json", a
	 * JSON array) and the field that keys its entries. Paged ones are listed by modified_date_time.
	 */
	public enum Directory
	{
		PROVIDERS("providers", "identifier", true),
		SITES("sites", "identifier", true),
		ISSUERS("issuers", "id", true),
		APPS("apps", "uuid", true),
		VACCINES("vaccines", "cvx_code", false),
		CLIENT_SECRETS("client-secrets", "identifier", false),
		INVITATION_CODES("invitation-codes", "code", false);
		
		final String path;
		final String key;
		final boolean paged;
		
		Directory (String path, String key, boolean paged)
		{
			this.path = path;
			this.key = key;
			this.paged = paged;
		}
	}
	
	private record Entry(String json, Instant modified) {}
	
	private static final Duration NONCE_LIFETIME = Duration.ofMinutes(10);
	private static final Duration ATTESTATION_LIFETIME = Duration.ofDays(30);
	private static final Duration IDENTITY_TOKEN_LIFETIME = Duration.ofDays(1);
	private static final Duration ACCESS_TOKEN_LIFETIME = Duration.ofHours(1);
	
	private final ECKey signingKey;
	private final SecretKey referrerKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<Directory, Map<String, Entry>> directories = new EnumMap<>(Directory.class);
	private final Map<String, Instant> accessTokens = new HashMap<>();
	private final Set<String> refreshTokens = new HashSet<>();
	private final Set<String> usedNonces = new HashSet<>();
	private String remoteConfig;
	private boolean deviceGenuine = true;
	private int pageSize = 50;
	
	private SupportBackendServer () throws IOException, GeneralSecurityException, JOSEException
	{
		for (Directory directory : Directory.values())
			directories.put(directory, new LinkedHashMap<>());
		signingKey = new ECKeyGenerator(Curve.P_256).keyID(UUID.randomUUID().toString()).generate();
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		keyGenerator.init(256);
		referrerKey = keyGenerator.generateKey();
	}
	
	/**
	 * Starts a server on a free loopback port.
	 */
	public static SupportBackendServer start () throws IOException
	{
		try
		{
			return new SupportBackendServer();
		}
		catch (GeneralSecurityException | JOSEException e)
		{
			throw new IOException("Could not make the server's keys", e);
		}
	}
	
	/**
	 * The base URL to hand to AppAttestationServiceClient.
	 */
	public String baseUrl ()
	{
		return origin() + "/";
	}
	
	/**
	 * Adds or replaces (by its key field) one entry, a JSON object in the form the client reads.
	 */
	public synchronized SupportBackendServer put (Directory directory, String json)
	{
		try
		{
			Map<String, Object> object = object(json);
			Instant modified = directory.paged ? instant(string(object, "modified_date_time")) : null;
			directories.get(directory).put(key(object.get(directory.key)), new Entry(json, modified));
			return this;
		}
		catch (Refusal e)
		{
			throw new IllegalArgumentException(directory + " entry: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Fills the server from a folder: one JSON array per directory (providers.json, sites.json,
	 * issuers.json, apps.json, vaccines.json, client-secrets.json, invitation-codes.json) and the
	 * remote config object (remote-config.json); missing files are skipped.
	 */
	public synchronized SupportBackendServer load (Path folder) throws IOException
	{
		for (Directory directory : Directory.values())
		{
			Path file = folder.resolve(directory.path + ".json");
			if (!Files.exists(file))
				continue;
			JsonReader reader = JsonReader.of(new okio.Buffer().writeUtf8(Files.readString(file)));
			reader.beginArray();
			while (reader.hasNext())
				put(directory, reader.nextSource().readUtf8());
			reader.endArray();
		}
		Path config = folder.resolve("remote-config.json");
		if (Files.exists(config))
			setRemoteConfig(Files.readString(config));
		return this;
	}
	
	/**
	 * The remote config JSON that GET remote-config returns as is; null makes it answer 404.
	 */
	public synchronized void setRemoteConfig (String json)
	{
		remoteConfig = json;
	}
	
	/**
	 * The attestation verdict: when false, attestation and sign-in are refused with 403.
	 */
	public synchronized void setDeviceGenuine (boolean genuine)
	{
		deviceGenuine = genuine;
	}
	
	public synchronized void setPageSize (int size)
	{
		pageSize = size;
	}
	
	/**
	 * Makes every access token handed out so far expire, so the next call gets 401 and refreshes.
	 */
	public synchronized void expireAccessTokens ()
	{
		accessTokens.clear();
	}
	
	/**
	 * The encrypted referrer info (the install referrer's parameter) that decrypts to this provider
	 * id. Lowercase hex, as the app lowercases the referrer URL before reading it.
	 */
	public synchronized String encryptReferrerInfo (String providerId) throws GeneralSecurityException
	{
		byte[] iv = new byte[12];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, referrerKey, new GCMParameterSpec(128, iv));
		byte[] sealed = cipher.doFinal(json("provider_id", providerId).getBytes(UTF_8));
		byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
		System.arraycopy(sealed, 0, out, iv.length, sealed.length);
		return HexFormat.of().formatHex(out);
	}
	
	/**
	 * The public key that checks the nonces and tokens this server signs.
	 */
	public JWKSet publicJwkSet ()
	{
		return new JWKSet(signingKey.toPublicJWK());
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Refusal, IOException, GeneralSecurityException, JOSEException
	{
		String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
		String call = exchange.getRequestMethod() + " " + path;
		String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
		switch (call)
		{
			case "GET .well-known/jwks.json":
				return publicJwkSet().toString();
			case "GET remote-config":
				if (remoteConfig == null)
					throw new Refusal(404, "No remote config");
				return remoteConfig;
			case "GET attestation/nonce":
				return json("nonce_jwt", sign("nonce", new JWTClaimsSet.Builder(), NONCE_LIFETIME));
			case "POST attestation/complete":
				return completeAttestation(object(body));
			case "POST service-auth/continue":
			{
				Map<String, Object> request = object(body);
				JWTClaimsSet attestation = attestation(string(request, "attest_jwt"));
				JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder(attestation)
					.audience(string(request, "service_id"))
					.claim("service_jwt", string(request, "service_jwt"));
				return json("service_auth_jwt", sign("service_auth", claims, IDENTITY_TOKEN_LIFETIME));
			}
			case "POST auth/token":
				attestation(string(object(body), "attest_jwt"));
				return newApiAuthState();
			case "POST auth/refresh":
				if (!refreshTokens.remove(string(object(body), "refresh_token")))
					throw new Refusal(401, "Unknown refresh token");
				return newApiAuthState();
		}
		
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Instant expiry = authorization == null ? null : accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
		if (expiry == null || expiry.isBefore(Instant.now()))
			throw new Refusal(401, "Missing or expired access token");
		
		switch (call)
		{
			case "POST identity-token":
			{
				Map<String, Object> request = object(body);
				JWTClaimsSet attestation = attestation(string(request, "attest_jwt"));
				JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder(attestation)
					.claim("public_key_json", string(request, "public_key_json"));
				return json("identity_token_jwt", sign("identity", claims, IDENTITY_TOKEN_LIFETIME));
			}
			case "POST identity-token/verify":
			{
				String jwt = string(object(body), "jwt");
				boolean valid;
				try
				{
					verified(jwt, "identity");
					valid = true;
				}
				catch (Refusal e)
				{
					valid = false;
				}
				return json("is_valid", valid);
			}
			case "POST referrer-info/decrypt":
				return decryptReferrerInfo(string(object(body), "encrypted_referrer_info"));
			case "GET vaccines":
				return "[" + String.join(",", directories.get(Directory.VACCINES).values().stream().map(Entry::json).toList()) + "]";
		}
		
		String[] parts = path.split("/");
		Directory directory = Arrays.stream(Directory.values()).filter(d -> d.path.equals(parts[0])).findFirst().orElse(null);
		if (exchange.getRequestMethod().equals("GET") && directory != null && directory != Directory.CLIENT_SECRETS)
		{
			if (parts.length == 1 && directory.paged)
				return page(directory, query(exchange.getRequestURI().getRawQuery()));
			if (parts.length == 2)
				return entry(directory, parts[1]);
			if (parts.length == 3 && directory == Directory.PROVIDERS && parts[2].equals("client-secret"))
				return entry(Directory.CLIENT_SECRETS, parts[1]);
		}
		throw new Refusal(404, "No such endpoint: " + call);
	}
	
	/**
	 * Checks that the statement carries the issued, unused nonce (SafetyNet puts the base64 of the
	 * nonce bytes, here the nonce JWT, in its payload), then applies the run's verdict.
	 */
	private String completeAttestation (Map<String, Object> request) throws Refusal, JOSEException
	{
		String nonceJwt = string(request, "nonce_jwt");
		JWTClaimsSet nonce = verified(nonceJwt, "nonce");
		String[] parts = string(request, "app_attestation_jwt").split("\\.");
		Map<String, Object> statement;
		try
		{
			statement = object(new String(Base64.getUrlDecoder().decode(parts.length < 2 ? "" : parts[1]), UTF_8));
		}
		catch (IllegalArgumentException e)
		{
			throw new Refusal(400, "The attestation statement is not a JWS");
		}
		if (!Base64.getEncoder().encodeToString(nonceJwt.getBytes(UTF_8)).equals(statement.get("nonce")))
			throw new Refusal(403, "The attestation statement does not carry the issued nonce");
		if (!usedNonces.add(nonce.getJWTID()))
			throw new Refusal(403, "Nonce already used");
		if (!deviceGenuine)
			throw new Refusal(403, "Device attestation failed");
		String appId = String.valueOf(statement.getOrDefault("apkPackageName", ""));
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("app_id", appId);
		result.put("app_version", "");
		result.put("app_build", "");
		for (String check : List.of("app_registered", "app_digest_matches", "signing_certificate_digest_matches", "basic_integrity", "cts_profile_match"))
			result.put(check, true);
		JWTClaimsSet.Builder claims = new JWTClaimsSet.Builder().subject(appId).claim("attestation_result", JSON.toJson(result));
		return json("attest_jwt", sign("attestation", claims, ATTESTATION_LIFETIME));
	}
	
	/**
	 * The claims of a valid attestation token, while the run's verdict is genuine; else 403.
	 */
	private JWTClaimsSet attestation (String token) throws Refusal
	{
		JWTClaimsSet claims = verified(token, "attestation");
		if (!deviceGenuine)
			throw new Refusal(403, "Device attestation failed");
		return claims;
	}
	
	private String newApiAuthState ()
	{
		String accessToken = UUID.randomUUID().toString();
		String refreshToken = UUID.randomUUID().toString();
		accessTokens.put(accessToken, Instant.now().plus(ACCESS_TOKEN_LIFETIME));
		refreshTokens.add(refreshToken);
		return json("access_token", accessToken, "refresh_token", refreshToken);
	}
	
	private String decryptReferrerInfo (String encrypted) throws Refusal
	{
		try
		{
			byte[] bytes = HexFormat.of().parseHex(encrypted);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, referrerKey, new GCMParameterSpec(128, bytes, 0, 12));
			return new String(cipher.doFinal(bytes, 12, bytes.length - 12), UTF_8);
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			throw new Refusal(400, "Referrer info does not decrypt");
		}
	}
	
	private String entry (Directory directory, String key) throws Refusal
	{
		Entry entry = directories.get(directory).get(key);
		if (entry == null)
			throw new Refusal(404, "Not found: " + directory.path + "/" + key);
		return entry.json();
	}
	
	/**
	 * One page of the entries modified after modified_after (all without it), in the order put.
	 */
	private String page (Directory directory, Map<String, String> query) throws Refusal
	{
		Instant after = query.containsKey("modified_after") ? instant(query.get("modified_after")) : null;
		List<String> matching = directories.get(directory).values().stream()
			.filter(entry -> after == null || entry.modified().isAfter(after))
			.map(Entry::json)
			.toList();
		int page;
		try
		{
			page = Integer.parseInt(query.getOrDefault("page", "1"));
		}
		catch (NumberFormatException e)
		{
			throw new Refusal(404, "Invalid page");
		}
		int from = (page - 1) * pageSize;
		if (page < 1 || (page > 1 && from >= matching.size()))
			throw new Refusal(404, "Invalid page");
		int to = Math.min(from + pageSize, matching.size());
		String base = baseUrl() + directory.path + "?" + (after == null ? "" : "modified_after=" + after + "&") + "page=";
		return "{\"count\":" + matching.size()
			+ ",\"next\":" + (to < matching.size() ? JSON.toJson(base + (page + 1)) : "null")
			+ ",\"previous\":" + (page > 1 ? JSON.toJson(base + (page - 1)) : "null")
			+ ",\"results\":[" + String.join(",", matching.subList(from, to)) + "]}";
	}
	
	private String sign (String use, JWTClaimsSet.Builder claims, Duration lifetime) throws JOSEException
	{
		Date now = new Date();
		claims.issuer(baseUrl())
			.issueTime(now)
			.expirationTime(new Date(now.getTime() + lifetime.toMillis()))
			.jwtID(UUID.randomUUID().toString())
			.claim("token_use", use);
		SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.ES256).keyID(signingKey.getKeyID()).build(), claims.build());
		jwt.sign(new ECDSASigner(signingKey));
		return jwt.serialize();
	}
	
	/**
	 * The claims of a token this server signed for this use and that has not expired; else 403.
	 */
	private JWTClaimsSet verified (String token, String use) throws Refusal
	{
		try
		{
			SignedJWT jwt = SignedJWT.parse(token);
			JWTClaimsSet claims = jwt.getJWTClaimsSet();
			if (jwt.verify(new ECDSAVerifier(signingKey.toPublicJWK()))
				&& use.equals(claims.getStringClaim("token_use"))
				&& claims.getExpirationTime().after(new Date()))
				return claims;
		}
		catch (ParseException | JOSEException e)
		{
			// Falls through to the refusal.
		}
		throw new Refusal(403, "Invalid " + use + " token");
	}
	
	private static String json (Object... namesAndValues)
	{
		Map<String, Object> object = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			object.put((String) namesAndValues[i], namesAndValues[i + 1]);
		return JSON.toJson(object);
	}
	
	private static String string (Map<String, Object> object, String name) throws Refusal
	{
		if (object.get(name) instanceof String value)
			return value;
		throw new Refusal(400, "Missing " + name);
	}
	
	private static String key (Object value)
	{
		if (value instanceof Number number && number.doubleValue() == number.longValue())
			return String.valueOf(number.longValue());
		if (value == null)
			throw new IllegalArgumentException("Entry without its key field");
		return String.valueOf(value);
	}
	
	private static Instant instant (String text) throws Refusal
	{
		try
		{
			return DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(text, Instant::from);
		}
		catch (RuntimeException e)
		{
			throw new Refusal(400, "Not a date-time: " + text);
		}
	}
	
	/**
	 * Runs the server on its own: java SupportBackendServer [data folder]; prints the base URL.
	 */
	public static void main (String[] args) throws IOException
	{
		SupportBackendServer server = start();
		if (args.length > 0)
			server.load(Path.of(args[0]));
		System.out.println(server.baseUrl());
	}
}
