/*
 * Stand-in for the java-multihash library (io.ipfs.multihash), which no registry this project
 * reaches serves. It keeps only what the app calls: a multihash is the hash function's code and
 * the digest length, each as an unsigned varint, followed by the digest itself.
 */
package io.ipfs.multihash;

import java.io.ByteArrayOutputStream;

public class Multihash
{
	public enum Type
	{
		sha2_256(0x12, 32);
		
		public final int index;
		public final int length;
		
		Type (int index, int length)
		{
			this.index = index;
			this.length = length;
		}
	}
	
	private final Type type;
	private final byte[] hash;
	
	public Multihash (Type type, byte[] hash)
	{
		if (hash.length != type.length)
		{
			throw new IllegalStateException("Incorrect hash length: " + hash.length + " != " + type.length);
		}
		this.type = type;
		this.hash = hash.clone();
	}
	
	public byte[] toBytes ()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeVarint(out, type.index);
		writeVarint(out, hash.length);
		out.write(hash, 0, hash.length);
		return out.toByteArray();
	}
	
	private static void writeVarint (ByteArrayOutputStream out, int value)
	{
		while ((value & ~0x7F) != 0)
		{
			out.write((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		out.write(value);
	}
}
