/*
 * Makes a new ION DID from freshly generated keys on every resolveDid call, and fetches DID public
 * key documents over HTTP. resolveDid turns three of its five keys into public key entries of an
 * add-public-keys patch. It serialises the delta and the suffix data with one Moshi instance and
 * derives both identifiers from those exact JSON strings. commitment and hashThenEncode supply
 * every hash through CryptoUtilImpl's multihash and base64url. fetchPublicKeyDocument hands the
 * request, the parsing and the continuation to the HttpClient.
 */
package app.did;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.jwk.Curve;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.gen.ECKeyGenerator;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import app.crypto.CryptoUtilImpl;
import app.http.HttpClient;
import app.http.HttpClientImpl;

import kotlin.coroutines.Continuation;

import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPatch;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKey;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDPublicKeyDocument;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDRecord;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDSuffix;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DIDUpdate;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidDocument;
import org.bralaren.commonhealth.verifiablecredentials.did.models.DidKey;

/**
 * Creates ION (Sidetree) DIDs locally and fetches DID public key documents from a resolver.
 * A new DID gets secp256k1 signing, update and recovery keys, a P-256 key for ECDH-ES encryption
 * and an RSA key for RSA-OAEP encryption. Its short form is the multihash of the suffix data, its
 * long form carries the suffix data and the delta as its initial state.
 */
public final class DefaultDidResolver implements DidResolver
{
	/**
	 * The DID is appended directly, so the URL must end with a slash.
	 */
	public static final String DEFAULT_RESOLVER_URL = "https://did-resolver.example/1.0/identifiers/";
	private static final String DID_PREFIX = "did:ion:";
	private static final String SIGNING_KEY_TYPE = "EcdsaSecp256k1VerificationKey2019";
	private static final String EC_ENCRYPTION_KEY_TYPE = "JsonWebKey2020";
	private static final String RSA_ENCRYPTION_KEY_TYPE = "RSAEncryptionPublicKey";
	
	private final String resolverUrl;
	private final HttpClient httpClient;
	private final CryptoUtilImpl cryptoUtil = new CryptoUtilImpl();
	/**
	 * One Moshi instance builds the adapters for writing the DID parts and for reading resolver
	 * replies.
	 */
	private final Moshi moshi = new Moshi.Builder().build();
	
	public DefaultDidResolver (String resolverUrl, HttpClient httpClient)
	{
		this.resolverUrl = resolverUrl;
		this.httpClient = httpClient;
	}
	
	public DefaultDidResolver ()
	{
		this(DEFAULT_RESOLVER_URL, new HttpClientImpl());
	}
	
	@Override
	public DIDRecord resolveDid (String signingKeyName, String ecEncryptionKeyName, String rsaEncryptionKeyName)
	{
		try
		{
			// The caller's names become both the key ids (kid) in each JWK and the names of the
			// DID entries.
			DidKey signingKey = new DidKey(signingKeyName, SIGNING_KEY_TYPE, new ECKeyGenerator(Curve.SECP256K1).keyID(signingKeyName).generate());
			DidKey ecEncryptionKey = new DidKey(ecEncryptionKeyName, EC_ENCRYPTION_KEY_TYPE, new ECKeyGenerator(Curve.P_256).keyID(ecEncryptionKeyName).generate());
			DidKey rsaEncryptionKey = new DidKey(rsaEncryptionKeyName, RSA_ENCRYPTION_KEY_TYPE, new RSAKeyGenerator(2048).keyID(rsaEncryptionKeyName).generate());
			// The update and recovery keys get fixed names and no key id; only their commitments
			// go into the DID.
			DidKey updateKey = new DidKey("update-key", SIGNING_KEY_TYPE, new ECKeyGenerator(Curve.SECP256K1).generate());
			DidKey recoveryKey = new DidKey("recovery-key", SIGNING_KEY_TYPE, new ECKeyGenerator(Curve.SECP256K1).generate());
			
			List<DIDPublicKey> publicKeys = Arrays.asList(
				publicKey(signingKey, Arrays.asList("general", "auth")),
				publicKey(ecEncryptionKey, Collections.singletonList("general")),
				publicKey(rsaEncryptionKey, Collections.singletonList("general")));
			// The delta commits to the update key and adds the three public keys. It must be
			// serialised before the suffix data, which carries its hash.
			DIDUpdate delta = new DIDUpdate(commitment(updateKey.getKey()), Collections.singletonList(new DIDPatch("add-public-keys", publicKeys)));
			String deltaJson = moshi.adapter(DIDUpdate.class).toJson(delta);
			// The same deltaJson string is hashed here and encoded into the long form, so the two
			// agree.
			DIDSuffix suffixData = new DIDSuffix(hashThenEncode(deltaJson.getBytes(StandardCharsets.UTF_8)), commitment(recoveryKey.getKey()));
			String suffixJson = moshi.adapter(DIDSuffix.class).toJson(suffixData);
			
			// The short form is did:ion: plus the encoded multihash of the suffix JSON.
			String shortIdentifier = DID_PREFIX + hashThenEncode(suffixJson.getBytes(StandardCharsets.UTF_8));
			// The long form appends base64url(suffix JSON), a dot and base64url(delta JSON) as the
			// initial state.
			String longIdentifier = shortIdentifier + "?-ion-initial-state="
				+ cryptoUtil.base64UrlEncode(suffixJson.getBytes(StandardCharsets.UTF_8)) + "."
				+ cryptoUtil.base64UrlEncode(deltaJson.getBytes(StandardCharsets.UTF_8));
			
			return new DIDRecord(new DidDocument(shortIdentifier, longIdentifier), ecEncryptionKey, rsaEncryptionKey, signingKey, updateKey, recoveryKey);
		}
		catch (JOSEException e)
		{
			// Any key generation failure is rethrown unchecked, with the cause kept.
			throw new IllegalStateException("DID key generation failed", e);
		}
	}
	
	/**
	 * Suspend function as seen from Java: the document is delivered through the continuation.
	 */
	@Override
	public Object fetchPublicKeyDocument (String did, Continuation<? super DIDPublicKeyDocument> continuation)
	{
		JsonAdapter<DIDPublicKeyDocument> adapter = moshi.adapter(DIDPublicKeyDocument.class);
		// The DID is appended without URL encoding, and the result is whatever getAndParse returns
		// for this continuation.
		return httpClient.getAndParse(resolverUrl + did, body -> {
			try
			{
				return adapter.fromJson(body);
			}
			catch (java.io.IOException e)
			{
				// A body that cannot be parsed as a document surfaces as IllegalStateException
				// naming the DID.
				throw new IllegalStateException("Unreadable DID document for " + did, e);
			}
		}, continuation);
	}
	
	private DIDPublicKey publicKey (DidKey key, List<String> purpose)
	{
		// Only the public JWK is published; the private part stays in the DidKey.
		Map<String, Object> jwk = key.getKey().toPublicJWK().toJSONObject();
		return new DIDPublicKey(key.getName(), purpose, key.getType(), jwk);
	}
	
	/** Sidetree commitment: the hash of the reveal value, itself the hash of the public key. */
	private String commitment (JWK key)
	{
		// The reveal value is the multihash of the public JWK's JSON, so the commitment is
		// base64url(multihash(multihash(jwk))).
		byte[] reveal = cryptoUtil.multihash(key.toPublicJWK().toJSONString().getBytes(StandardCharsets.UTF_8));
		return hashThenEncode(reveal);
	}
	
	private String hashThenEncode (byte[] data)
	{
		return cryptoUtil.base64UrlEncode(cryptoUtil.multihash(data));
	}
}
