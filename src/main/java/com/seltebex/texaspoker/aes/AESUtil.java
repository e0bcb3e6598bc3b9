/*
 * Encrypts a String's UTF-8 bytes with AES in ECB mode with PKCS5 padding under a fixed key.
 * decrypt undoes the Base64 first and then the cipher.
 */
package com.seltebex.texaspoker.aes;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the stored id's JSON, as one line of Base64 so that prefs and the file keep it as it is.
 */
public class AESUtil
{
	private static final byte[] KEY = "sdk.uuid.aes.key".getBytes();
	
	private static Cipher getCipher(int mode) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
	
	public static String encrypt(String text) throws Exception
	{
		// The output is padded to whole 16-byte blocks, with a full extra block when the input is
		// already aligned: 5 bytes give 16, and 16 give 32.
		byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
	
	public static String decrypt(String text) throws Exception
	{
		byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(decrypted, "UTF-8");
	}
}
