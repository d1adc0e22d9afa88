package nl.obrorex.codex.security.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lowercase hex strings, two characters per input byte.
 */
public class Crypto
{
	/**
	 * Converts a byte array to hex values.
	 */
	private static String convertToHex(byte[] data)
	{
		StringBuilder buf = new StringBuilder();

		for (byte b : data)
		{
			// High nibble first, then the low nibble on the second pass. Masking with 0x0F drops
			// the sign extension of negative bytes. Example: byte -91 (0xA5) gives 'a' then '5'.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do
			{
				buf.append(
					(0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a'	+ (halfbyte - 10)));
				// two_halfs limits the loop to exactly two passes, 0 and 1.
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}

		return buf.toString();
	}

	/**
	 * Encodes a string(!) using a SHA1 hash.
	 */
	public static String sha1Hex(String text) throws NoSuchAlgorithmException
	{
		return digestHex(text, "SHA-1");
	}

	/**
	 * Encodes a string(!) using a MD5 hash.
	 */
	public static String md5Hex (String text) throws NoSuchAlgorithmException
	{
		return digestHex (text, "MD5");
	}

	/**
	 * Encodes a byte array using a SHA1 hash.
	 */
	public static String sha1Hex(byte[] data) throws NoSuchAlgorithmException
	{
		return digestHex (data, "SHA-1");
	}

	/**
	 * Encodes a byte array using a MD5 hash.
	 */
	public static String md5Hex (byte[] data) throws NoSuchAlgorithmException
	{
		return digestHex (data, "MD5");
	}

	/**
	 * Encodes a string(!) using a specific digest algorithm.
	 */
	public static String digestHex (String text, String algorithm) throws NoSuchAlgorithmException
	{
		// An unknown algorithm name throws NoSuchAlgorithmException.
		MessageDigest md = MessageDigest.getInstance (algorithm);

		// getBytes() uses the platform default charset, so the same text can hash differently
		// where that charset differs.
		byte[] bytes = text.getBytes();
		md.update(bytes, 0, bytes.length);
		return convertToHex(md.digest());
	}

	/**
	 * Encodes a byte array using a specific digest algorithm.
	 */
	public static String digestHex (byte[] data, String algorithm) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance (algorithm);

		// Null data throws NullPointerException.
		md.update(data, 0, data.length);
		return convertToHex(md.digest());
	}
}
