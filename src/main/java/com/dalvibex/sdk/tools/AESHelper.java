/*
 * Decrypts text the server sends, with a key derived from the appKey manifest meta-data.
 */
package com.dalvibex.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
	/** Base64 text decrypted by AES with the MD5 of appKey as key. */
	public static String decrypt(String text, Context context, SharedPreferences sharedPreferences) throws Exception {
		// MD5 always yields 16 bytes, so an appKey of any length makes an AES-128 key.
		byte[] key = MessageDigest.getInstance("MD5")
				.digest(Tool.getConfigString(context, "appKey").getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// Bad Base64, a wrong key or broken padding throws to the caller.
		return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}
}
