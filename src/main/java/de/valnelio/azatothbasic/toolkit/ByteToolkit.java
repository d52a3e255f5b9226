package de.valnelio.azatothbasic.toolkit;

import java.util.Base64;

/**
 * A toolkit for byte arrays: Base64 encoding and decoding.
 */
public class ByteToolkit {

	/**
	 * @throws NullPointerException if bytes is null
	 */
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decode(String encoded) {
		return Base64.getDecoder().decode(encoded);
	}

	/**
	 * Decodes, or returns defaultValue when encoded is null or no valid Base64.
	 */
	public static byte[] tryDecode(byte[] defaultValue, String encoded) {
		try {
			return decode(encoded);
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
