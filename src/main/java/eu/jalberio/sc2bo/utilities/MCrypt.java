package eu.jalberio.sc2bo.utilities;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES (CBC, PKCS5 padding) with a fixed key and IV for the tokens of .sc2bo export files; deterministic, so an
 * encrypted token (the splitter) can be searched for in the file
 */
public class MCrypt {

	private static final String KEY = "sc2boExportKey16";
	private static final String IV = "sc2boExportIv016";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;

	public MCrypt() {
		keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
		ivSpec = new IvParameterSpec(IV.getBytes());
	}

	/** encrypts the text (UTF-8) */
	public byte[] encrypt(String text) throws Exception {
		if (text == null || text.length() == 0)
			throw new Exception("Empty string");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	/** decrypts the hex string made by bytesToHex(encrypt(...)) */
	public byte[] decrypt(String hex) throws Exception {
		if (hex == null || hex.length() == 0)
			throw new Exception("Empty string");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(hexToBytes(hex));
	}

	/** lower-case hex of the bytes */
	public static String bytesToHex(byte[] data) {
		if (data == null)
			return null;
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) {
		String s = hex.trim();
		if (s.length() % 2 != 0)
			throw new IllegalArgumentException("Odd hex length");
		byte[] buffer = new byte[s.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return buffer;
	}
}
