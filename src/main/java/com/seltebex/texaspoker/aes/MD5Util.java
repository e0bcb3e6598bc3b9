/*
 * MD5 of a String's UTF-8 bytes, as hex.
 */
package com.seltebex.texaspoker.aes;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Util
{
	/**
	 * @param str 原文
	 * @return MD5值，32位小写十六进制
	 */
	public static String getMD5Str(String str)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// %032x restores leading zeros that BigInteger drops, so a digest starting 0x0a still
			// gives 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (Exception e)
		{
			// MD5 and UTF-8 are on every device
			throw new IllegalStateException(e);
		}
	}
}
