/*
 * Hashes a password by appending a fixed salt and handing it to Crypto.sha1Hex;
 * NoSuchAlgorithmException is rethrown as an unchecked RuntimeException.
 */
package nl.evvevex.psw.utils;

import java.security.NoSuchAlgorithmException;

import nl.obrorex.codex.security.crypto.Crypto;

public class SecurityUtils
{
	public static String hashPassword(final String clearPassword)
	{
		try
		{
			return Crypto.sha1Hex(clearPassword + "YOUR_PASSWORD_SALT");
		}
		catch (final NoSuchAlgorithmException e)
		{
			throw new RuntimeException("SHA1 algorithm not found");
		}
	}
}
