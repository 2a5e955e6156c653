/*
 * Signs request bodies with DES under the appKey meta-data and returns the cipher text as hex.
 */
package com.dalvibex.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesTool {
	/** The request body encrypted by DES with the first 8 bytes of appKey, as lower-case hex. */
	public static String getSign(Context context, String body, SharedPreferences sharedPreferences) {
		try {
			// copyOf cuts appKey to the 8 bytes DES needs, or pads a shorter one with zero bytes.
			byte[] key = Arrays.copyOf(Tool.getConfigString(context, "appKey").getBytes(StandardCharsets.UTF_8), 8);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			StringBuilder sign = new StringBuilder();
			// PKCS5 pads to the next multiple of 8, adding a full block when the body is already
			// aligned: a 16-byte body gives 24 bytes, so 48 hex digits.
			for (byte b : cipher.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
				// %02x turns each signed byte into two digits; for example, -1 becomes ff.
				sign.append(String.format("%02x", b));
			}
			return sign.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
