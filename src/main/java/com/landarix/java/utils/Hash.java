package com.landarix.java.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {

	/**
	 * @param input
	 * @return md5 string or input if MD5 failed
	 */
	public static String md5(final String input) 
	{
		String result;
		try 
		{
			final MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.reset();
			digest.update(input.getBytes("utf-8"));
			result = byteArrToHexString(digest.digest());
		} catch (final NoSuchAlgorithmException ex) 
		{
			// On failure the input itself is returned unhashed.
			result = input;
		} catch (final UnsupportedEncodingException ex) 
		{
			result = input;
		}
		return result;
	}

	/**
	 * @param input
	 * @return lowercase hex representation of the input bytes
	 */
	private static String byteArrToHexString(final byte[] input) 
	{
		final StringBuilder sb = new StringBuilder(input.length * 2);
		for (int i = 0; i < input.length; i++) 
		{
			final byte b = input[i];
			// Masking maps negative bytes into 0..255, e.g. -1 becomes 255 and is written "ff".
			final int nb = b & 0xff;
			if (nb < 16) 
			{
				sb.append("0"); // zero padding
			}
			sb.append(Integer.toHexString(nb));
		}
		return sb.toString();
	}
}
