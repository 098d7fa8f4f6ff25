// Stands in for the server side of utils.AES256Cipher: it decrypts the fields the app encrypts
// (Base64 of a 16-byte IV followed by AES/CBC/PKCS5Padding ciphertext, 32-byte shared key).
package appserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Cipher {

	private static final byte[] KEY = "belrorio-login-shared-aes256-key".getBytes(StandardCharsets.UTF_8);

	private Cipher() {
	}

	/** The plain text, or null when the value is not something AES256Cipher.Encrypt made. */
	static String decrypt(String value) {
		try {
			// a form value decoded from an unescaped '+' arrives as a space
			byte[] all = Base64.getDecoder().decode(value.trim().replace(' ', '+'));
			if (all.length < 32)
				return null;
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
					new IvParameterSpec(Arrays.copyOf(all, 16)));
			return new String(c.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
