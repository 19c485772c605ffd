/*
 * Declares hashing, URL-safe Base64 conversion and random byte generation.
 */
package app.crypto;

public interface CryptoUtil
{
	public byte[] multihash (byte[] data);
	
	public String base64UrlDecode (String s);
	
	public String base64UrlEncode (byte[] bytes);
	
	public byte[] randomBytes (int length);
}
