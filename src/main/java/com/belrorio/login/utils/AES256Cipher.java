package com.belrorio.login.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts credentials before they are sent: AES-256/CBC/PKCS5Padding under the key the server
 * shares, with a fresh random IV. The result is Base64 (no line wrap) of IV followed by the
 * ciphertext, so the server takes the first 16 bytes as the IV.
 */
public class AES256Cipher {

	private static final String KEY = "belrorio-login-shared-aes256-key";

	/**
	 * On any error the text is returned unchanged.
	 */
	public static String Encrypt(String plain) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			return plain;
		}
	}
}
