package eu.jalberio.sc2bo.utilities;

/** Base64 (standard alphabet, '=' padding) for the export format and the delete-key file; hands on to android.util.Base64
 */
public class Base64 {

	/**
	 * decodes a Base64 string; characters outside the Base64 alphabet (padding of decrypted text, line breaks)
	 * are ignored
	 * @return the decoded bytes or null if the string has an impossible length
	 */
	public static byte[] decode(String str) {
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/')
				sb.append(c);
		}
		if (sb.length() % 4 == 1)
			return null;
		return android.util.Base64.decode(sb.toString(), android.util.Base64.DEFAULT);
	}

	/**
	 * encodes bytes to a Base64 string with '=' padding
	 * @param lineSep true to break lines after 76 characters
	 */
	public static String encodeToString(byte[] bytes, boolean lineSep) {
		return android.util.Base64.encodeToString(bytes, lineSep ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
	}
}
