/*
 * Stand-in for a SMART Health Card issuer, which can't be had. It listens on loopback at an
 * ephemeral port, makes an ES256 P-256 key at start (kid = the key's thumbprint, use sig) and serves
 * its public half at .well-known/jwks.json, where the app's SMARTHealthCardVerifier fetches the
 * issuer's keys (the card's iss is this server's base URL, without a trailing slash). It signs
 * cards as issuers do: the JWT payload {iss, nbf, vc} DEFLATE-compressed (zip DEF) into a compact
 * JWS, and gives a card's QR text in the numeric shc:/ form (each character less 45, two digits).
 *
 * As a provider's health-wallet issuer it also has a DID (did:web of its address) whose document it
 * resolves at 1.0/identifiers/{did} (the did.resolver.url setting): the signing key above and a P-256
 * ECDH-ES key that SIOP id_tokens are encrypted for. A provider's FHIR server (FhirServer.issuing)
 * hands on its $HealthWallet.connect and issue operations: openidUrl starts a SIOP request (a signed
 * request object at siop/request/{state}); the wallet's form_post to siop/response is decrypted, its
 * id_token verified against the key in the holder's long-form ION DID and its nonce checked, and the
 * DID is then connected to the patient; issueVcs signs credentials for the connected DID only.
 *
 * Endpoints: GET .well-known/jwks.json, GET 1.0/identifiers/{did}, GET siop/request/{state},
 * POST siop/response (any other path answers 404).
 */
package stubs.healthcards;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDSASigner;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.ECKey;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.KeyUse;
import com.nimbusds.jose.jwk.gen.ECKeyGenerator;
import com.sun.net.httpserver.HttpExchange;

import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.crypto.ECDHDecrypter;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jose.util.JSONObjectUtils;
import com.nimbusds.jwt.SignedJWT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class HealthCardIssuerServer extends JsonHttpServer
{
	private final ECKey signingKey;
	private final ECKey encryptionKey;
	/** state of a SIOP request: {patient, nonce}; patient: the DID connected. */
	private final Map<String, String[]> requests = new ConcurrentHashMap<>();
	private final Map<String, String> connected = new ConcurrentHashMap<>();
	
	private HealthCardIssuerServer () throws IOException, JOSEException
	{
		signingKey = new ECKeyGenerator(Curve.P_256).keyUse(KeyUse.SIGNATURE).algorithm(JWSAlgorithm.ES256)
			.keyIDFromThumbprint(true).generate();
		encryptionKey = new ECKeyGenerator(Curve.P_256).keyUse(KeyUse.ENCRYPTION).keyID("encryption-key-1").generate();
	}
	
	/**
	 * Starts an issuer with a new key on a free loopback port.
	 */
	public static HealthCardIssuerServer start () throws IOException
	{
		try
		{
			return new HealthCardIssuerServer();
		}
		catch (JOSEException e)
		{
			throw new IOException("Could not make the issuer's key", e);
		}
	}
	
	/**
	 * The issuer's identifier, the iss of the cards it signs.
	 */
	public String issuer ()
	{
		return origin();
	}
	
	/**
	 * A card holding the given FHIR bundle (JSON), issued and signed by this issuer.
	 */
	public String issueCard (String fhirBundleJson)
	{
		return issueCardAs(issuer(), fhirBundleJson);
	}
	
	/**
	 * A card that names another issuer but is signed with this issuer's key, as a forger would make it.
	 */
	public String issueCardAs (String iss, String fhirBundleJson)
	{
		String payload = "{\"iss\":\"" + iss + "\",\"nbf\":" + System.currentTimeMillis() / 1000
			+ ",\"vc\":{\"type\":[\"https://smarthealth.cards#health-card\"],\"credentialSubject\":"
			+ "{\"fhirVersion\":\"4.0.1\",\"fhirBundle\":" + fhirBundleJson + "}}}";
		JWSHeader header = new JWSHeader.Builder(JWSAlgorithm.ES256).keyID(signingKey.getKeyID())
			.customParam("zip", "DEF").build();
		JWSObject jws = new JWSObject(header, new Payload(deflate(payload.getBytes(UTF_8))));
		try
		{
			jws.sign(new ECDSASigner(signingKey));
		}
		catch (JOSEException e)
		{
			throw new IllegalStateException(e);
		}
		return jws.serialize();
	}
	
	/** The issuer's DID, resolved by this server. */
	public String did ()
	{
		return "did:web:" + server.getAddress().getAddress().getHostAddress() + "%3A" + server.getAddress().getPort();
	}
	
	/** The DID resolver's base, to which a DID is appended (the did.resolver.url setting). */
	public String resolverUrl ()
	{
		return issuer() + "/1.0/identifiers/";
	}
	
	/** The openid URL that starts the SIOP connection of a DID to this patient ($HealthWallet.connect). */
	public String openidUrl (String patient)
	{
		String state = UUID.randomUUID().toString();
		requests.put(state, new String[] {patient, UUID.randomUUID().toString()});
		return "openid://?response_type=id_token&scope=openid%20did_authn"
			+ "&client_id=" + URLEncoder.encode(issuer() + "/siop/response", UTF_8)
			+ "&request_uri=" + URLEncoder.encode(issuer() + "/siop/request/" + state, UTF_8);
	}
	
	/**
	 * Health-wallet credentials (JWTs signed with the DID's key, sub the holder's DID) for the DID
	 * connected to this patient, one holding the given FHIR bundle (none without one); null while no
	 * DID is connected.
	 */
	public List<String> issueVcs (String patient, String fhirBundleJson)
	{
		String holder = connected.get(patient);
		if (holder == null)
			return null;
		List<String> vcs = new ArrayList<>();
		if (fhirBundleJson == null)
			return vcs;
		vcs.add(issueVc(holder, fhirBundleJson));
		return vcs;
	}
	
	/** A health-wallet credential for the holder DID, holding the given FHIR bundle, signed with this issuer's DID key. */
	public String issueVc (String holder, String fhirBundleJson)
	{
		long now = System.currentTimeMillis() / 1000;
		return sign("{\"iss\":\"" + did() + "\",\"sub\":\"" + holder + "\",\"iat\":" + now + ",\"nbf\":" + now
			+ ",\"vc\":{\"@context\":[\"https://www.w3.org/2018/credentials/v1\"],\"type\":[\"VerifiableCredential\","
			+ "\"https://smarthealth.cards#health-card\",\"https://smarthealth.cards#covid19\"],\"credentialSubject\":"
			+ "{\"fhirVersion\":\"4.0.1\",\"fhirBundle\":" + fhirBundleJson + "}}}");
	}
	
	private String sign (String payload)
	{
		JWSObject jws = new JWSObject(new JWSHeader.Builder(JWSAlgorithm.ES256).keyID(did() + "#" + signingKey.getKeyID()).build(), new Payload(payload));
		try
		{
			jws.sign(new ECDSASigner(signingKey));
		}
		catch (JOSEException e)
		{
			throw new IllegalStateException(e);
		}
		return jws.serialize();
	}
	
	private String didDocument ()
	{
		return "{\"publicKey\":[{\"id\":\"#" + signingKey.getKeyID() + "\",\"usage\":[\"signing\"],\"controller\":\"" + did()
			+ "\",\"type\":\"EcdsaSecp256r1VerificationKey2019\",\"publicKeyJwk\":" + signingKey.toPublicJWK().toJSONString() + "},"
			+ "{\"id\":\"#" + encryptionKey.getKeyID() + "\",\"usage\":[\"encryption\"],\"controller\":\"" + did()
			+ "\",\"type\":\"JsonWebKey2020\",\"publicKeyJwk\":" + encryptionKey.toPublicJWK().toJSONString() + "}]}";
	}
	
	private String siopRequest (String state)
	{
		String[] request = requests.get(state);
		if (request == null)
			return null;
		return sign("{\"iss\":\"" + did() + "\",\"response_type\":\"id_token\",\"client_id\":\"" + issuer() + "/siop/response\","
			+ "\"scope\":\"openid did_authn\",\"response_mode\":\"form_post\",\"response_context\":\"wallet\",\"nonce\":\""
			+ request[1] + "\",\"state\":\"" + state + "\",\"registration\":{\"id_token_signed_response_alg\":\"ES256K\","
			+ "\"id_token_encrypted_response_alg\":\"ECDH-ES\",\"id_token_encrypted_response_enc\":\"A256GCM\",\"client_uri\":\"" + issuer() + "\"}}");
	}
	
	/** Takes a wallet's form_post: the id_token decrypted, verified with the holder DID's own key, its nonce the request's. */
	private boolean siopResponse (String form)
	{
		Map<String, String> fields = new ConcurrentHashMap<>();
		for (String pair : form.split("&"))
			if (pair.contains("="))
				fields.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), UTF_8), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), UTF_8));
		String[] request = requests.get(fields.getOrDefault("state", ""));
		try
		{
			JWEObject jwe = JWEObject.parse(fields.get("id_token"));
			jwe.decrypt(new ECDHDecrypter(encryptionKey));
			SignedJWT idToken = jwe.getPayload().toSignedJWT();
			String[] kid = idToken.getHeader().getKeyID().split("#");
			String delta = new String(new Base64URL(kid[0].substring(kid[0].indexOf('.') + 1)).decode(), UTF_8);
			for (Object patch : JSONObjectUtils.getJSONObjectArray(JSONObjectUtils.parse(delta), "patches"))
				for (Object key : JSONObjectUtils.getJSONObjectArray((Map<String, Object>) patch, "public_keys"))
					if (kid[1].equals(((Map<?, ?>) key).get("id")) && request != null
						&& idToken.verify(new ECDSAVerifier(ECKey.parse(JSONObjectUtils.getJSONObject((Map<String, Object>) key, "jwk"))))
						&& request[1].equals(idToken.getJWTClaimsSet().getStringClaim("nonce")))
					{
						connected.put(request[0], idToken.getJWTClaimsSet().getSubject());
						requests.remove(fields.get("state"));
						return true;
					}
		}
		catch (Exception e)
		{
			return false;
		}
		return false;
	}
	
	/**
	 * The text of a card's single QR code: shc:/ and two digits (character code less 45) a character.
	 */
	public static String qrText (String jws)
	{
		StringBuilder text = new StringBuilder("shc:/");
		for (char c : jws.toCharArray())
			text.append(String.format("%02d", c - 45));
		return text.toString();
	}
	
	private static byte[] deflate (byte[] bytes)
	{
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
		deflater.setInput(bytes);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished())
			out.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();
		return out.toByteArray();
	}
	
	@Override
	protected String route (HttpExchange exchange) throws Exception
	{
		String path = exchange.getRequestURI().getPath();
		boolean get = "GET".equals(exchange.getRequestMethod());
		String answer = null;
		if (get && "/.well-known/jwks.json".equals(path))
			answer = new JWKSet(signingKey.toPublicJWK()).toString();
		else if (get && ("/1.0/identifiers/" + URLDecoder.decode(did(), UTF_8)).equals(URLDecoder.decode(exchange.getRequestURI().getRawPath(), UTF_8)))
			answer = didDocument();
		else if (get && path.startsWith("/siop/request/"))
			answer = siopRequest(path.substring("/siop/request/".length()));
		boolean response = "POST".equals(exchange.getRequestMethod()) && "/siop/response".equals(path);
		if (response && siopResponse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)))
			answer = "{}";
		if (answer == null)
			throw new Refusal(response ? 400 : 404, response ? "refused" : "not found");
		return answer;
	}
}
