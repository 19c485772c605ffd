/*
 * Stand-in for a SMART Health Card issuer, which can't be had. It listens on loopback at an
 * ephemeral port, makes an ES256 P-256 key at start (kid = the key's thumbprint, use sig) and serves
 * its public half at .well-known/jwks.json, where the app's SMARTHealthCardVerifier fetches the
 * issuer's keys (the card's iss is this server's base URL, without a trailing slash). It signs
 * cards as issuers do: the JWT payload {iss, nbf, vc} DEFLATE-compressed (zip DEF) into a compact
 * JWS, and gives a card's QR text in the numeric shc:/ form (each character less 45, two digits).
 *
 * Endpoints: GET .well-known/jwks.json (any other path answers 404).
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

import stubs.JsonHttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class HealthCardIssuerServer extends JsonHttpServer
{
	private final ECKey signingKey;
	
	private HealthCardIssuerServer () throws IOException, JOSEException
	{
		signingKey = new ECKeyGenerator(Curve.P_256).keyUse(KeyUse.SIGNATURE).algorithm(JWSAlgorithm.ES256)
			.keyIDFromThumbprint(true).generate();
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
	protected String route (HttpExchange exchange) throws Refusal
	{
		if ("GET".equals(exchange.getRequestMethod()) && "/.well-known/jwks.json".equals(exchange.getRequestURI().getPath()))
			return new JWKSet(signingKey.toPublicJWK()).toString();
		throw new Refusal(404, "not found");
	}
}
