// Stand-in for the work of the native library libaes_jni, whose C stand-in (stubs/native/aes_jni.c) forwards hnap.data.Device.Encode/Decode here: AES-128-ECB of the HNAP key fields under the session's private key.
package stubs.router;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesJni {

	/** Text zero-padded to a multiple of 64 bytes, encrypted with the first 16 bytes of the hex key, as hex. */
	public static String encode(String privateKey, String text) {
		try {
			byte[] plain = text.getBytes("UTF-8");
			byte[] padded = Arrays.copyOf(plain, Math.max(64, (plain.length + 63) / 64 * 64));
			StringBuilder sb = new StringBuilder();
			for (byte b : cipher(Cipher.ENCRYPT_MODE, privateKey).doFinal(padded)) {
				sb.append(String.format(Locale.US, "%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String privateKey, String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
			}
			byte[] plain = cipher(Cipher.DECRYPT_MODE, privateKey).doFinal(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (byte b : plain) {
				if (b == 0) break;
				out.write(b);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String privateKey) throws Exception {
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) Integer.parseInt(privateKey.substring(i * 2, i * 2 + 2), 16);
		}
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c;
	}
}
