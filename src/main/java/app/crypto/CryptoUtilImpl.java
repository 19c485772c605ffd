/*
 * Implements CryptoUtil with SHA-256 digests wrapped as multihashes, Base64URL conversion through
 * Nimbus, and bytes from SecureRandom. multihash calls sha256Digest, so the algorithm tag in
 * DEFAULT_ALGORITHM has to match that digest.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;

import kotlin.jvm.internal.Intrinsics;

import com.nimbusds.jose.util.Base64URL;

import io.ipfs.multihash.Multihash;

public final class CryptoUtilImpl implements CryptoUtil
{
	private final SecureRandom random = new SecureRandom();
	/**
	 * Set to sha2_256 in the static block, matching the 32-byte digest that sha256Digest produces.
	 */
	private static final Multihash.Type DEFAULT_ALGORITHM;
	
	public byte[] sha256Digest (byte[] data)
	{
		// MessageDigest.getInstance declares a checked NoSuchAlgorithmException, and sneakyThrow
		// rethrows it unchanged, so the method needs no throws clause.
		try
		{
			Intrinsics.checkNotNullParameter(data, "data");
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
			Intrinsics.checkNotNullExpressionValue(digest, "md.digest(data)");
			
			return digest;
		}
		catch (Throwable throwable)
		{
			throw sneakyThrow(throwable);
		}
	}
	
	@Override
	public byte[] multihash (byte[] data)
	{
		Intrinsics.checkNotNullParameter(data, "data");
		// The result is the multihash type code and length prefix, followed by the 32-byte digest.
		byte[] mh = new Multihash(DEFAULT_ALGORITHM, sha256Digest(data)).toBytes();
		Intrinsics.checkNotNullExpressionValue(mh, "Multihash(MultihashAlgor\u202656Digest(data)).toBytes()");
		
		return mh;
	}
	
	@Override
	public String base64UrlEncode (byte[] bytes)
	{
		Intrinsics.checkNotNullParameter(bytes, "bytes");
		String encoded = Base64URL.encode(bytes).toString();
		Intrinsics.checkNotNullExpressionValue(encoded, "Base64URL.encode(bytes).toString()");
		
		return encoded;
	}
	
	@Override
	public String base64UrlDecode (String s)
	{
		Intrinsics.checkNotNullParameter(s, "s");
		// The decoded bytes come back as a String, not as a byte array.
		String decoded = new Base64URL(s).decodeToString();
		Intrinsics.checkNotNullExpressionValue(decoded, "Base64URL(s).decodeToString()");
		
		return decoded;
	}
	
	@Override
	public byte[] randomBytes (int length)
	{
		// A negative length throws NegativeArraySizeException, and zero gives an empty array.
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		
		return bytes;
	}
	
	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow (Throwable throwable) throws E
	{
		// The cast to E is erased, so the throwable propagates as it is, and the RuntimeException
		// return type lets callers write throw sneakyThrow(...).
		throw (E) throwable;
	}
	
	static
	{
		Multihash.Type alg = Multihash.Type.sha2_256;
		DEFAULT_ALGORITHM = alg;
	}
}
