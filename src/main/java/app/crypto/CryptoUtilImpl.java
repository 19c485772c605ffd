package app.crypto;

import java.security.MessageDigest;
import java.security.SecureRandom;

import kotlin.jvm.internal.Intrinsics;

import o1.e.a.b0.c;

public final class CryptoUtilImpl implements CryptoUtil
{
	/**
	 * One SecureRandom per instance, shared by every randomBytes call.
	 */
	private final SecureRandom random = new SecureRandom();
	private static final p1.a.b.a.a_2 DEFAULT_ALGORITHM;
	
	public byte[] sha256Digest (byte[] data)
	{
		try
		{
			Intrinsics.c(data, "data");
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
			Intrinsics.b(digest, "md.digest(data)");
			
			return digest;
		}
		catch (Throwable throwable)
		{
			// Any failure, such as SHA-256 being unavailable, propagates unchanged without a
			// throws clause.
			throw sneakyThrow(throwable);
		}
	}
	
	@Override
	public byte[] multihash (byte[] data)
	{
		Intrinsics.c(data, "data");
		// The digest is always SHA-256, matching the sha2_256 constant set in the static block.
		byte[] mh = new p1.a.b.a(DEFAULT_ALGORITHM, sha256Digest(data)).b();
		Intrinsics.b(mh, "Multihash(MultihashAlgor\u202656Digest(data)).toBytes()");
		
		return mh;
	}
	
	@Override
	public String base64UrlEncode (byte[] bytes)
	{
		Intrinsics.c(bytes, "bytes");
		String encoded = c.f(bytes).toString();
		Intrinsics.b(encoded, "Base64URL.encode(bytes).toString()");
		
		return encoded;
	}
	
	@Override
	public String base64UrlDecode (String s)
	{
		Intrinsics.c(s, "s");
		String decoded = new c(s).c();
		Intrinsics.b(decoded, "Base64URL(s).decodeToString()");
		
		return decoded;
	}
	
	@Override
	public byte[] randomBytes (int length)
	{
		// Length 0 gives an empty array. A negative length throws NegativeArraySizeException.
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		
		return bytes;
	}
	
	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow (Throwable throwable) throws E
	{
		// The cast is erased, so the original throwable is thrown as is. The RuntimeException
		// return type only lets callers write "throw".
		throw (E) throwable;
	}
	
	static
	{
		p1.a.b.a.a_2 alg = p1.a.b.a.a_2.sha2_256;
		DEFAULT_ALGORITHM = alg;
	}
}
