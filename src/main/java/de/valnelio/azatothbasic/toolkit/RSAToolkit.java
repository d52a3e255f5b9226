/*
 * Encrypts byte arrays, strings and JSON-serialised documents with RSA, using an X.509-encoded
 * public key, and decrypts them with a PKCS#8-encoded private key. The byte and string paths put
 * the payload straight through RSA, so its size is bounded by the key length. The document path is
 * hybrid. encodeDocument makes a fresh AES key, encrypts the JSON with it, wraps that key with RSA
 * and stores the results as text fields, and decodeDocument reverses these steps in the opposite
 * order. The try* variants catch every exception and return a caller-given default or null.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.tools.Pair;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RSAToolkit {

	/**
	 * These three names are the field keys of an encrypted document. They are static and not
	 * final, so reassigning one changes what both encodeDocument writes and decodeDocument reads;
	 * decodeDocument reads only the content and secretEncoded fields.
	 */
	public static String KEY_PUBLIC_KEY = "public";
	public static String KEY_SECRET_KEY_ENCODED = "secretEncoded";
	public static String KEY_CONTENT = "content";

	public static KeyPair generateRSAKeyPair(int keyLength) {
		// Both bounds are inclusive: 512, 1024 and 2048 are accepted, 4096 is rejected.
		if (keyLength < 512 || keyLength > 2048) {
			throw new IllegalArgumentException("Key length must be at least 512 and at most 2048.");
		}
		try {
			final KeyPairGenerator keyPairGenerator;
			keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(keyLength);
			KeyPair myKeyPair = keyPairGenerator.generateKeyPair();
			return myKeyPair;
		} catch (NoSuchAlgorithmException e) {
			// Returns null when the JDK reports no RSA algorithm.
			return null;
		}
	}

	/**
	 * The first element is the X.509 public-key bytes that encode expects, and the second is the
	 * PKCS#8 private-key bytes that decode expects.
	 */
	public static Pair<byte[], byte[]> generateRSAByteEncodedKeyPair(int keyLength) {
		KeyPair pair = generateRSAKeyPair(keyLength);
		byte[] publicKey = encodeKey(pair.getPublic());
		byte[] privateKey = encodeKey(pair.getPrivate());
		return new Pair<byte[], byte[]>(publicKey, privateKey);
	}

	public static String encodeDocumentAsString(Document document, byte[] publicKey) {
		String json = JSONConverter.getJSON(document);
		return RSAToolkit.encodeString(json, publicKey);
	}

	public static String encodeString(String toEncode, byte[] publicKey) {
		// Uses the platform default charset, and decodeString rebuilds the text with the same
		// default, so both ends need matching defaults to get the same text back.
		byte[] stringBytes = toEncode.getBytes();
		byte[] encrypted;
		try {
			// With PKCS#1 padding, RSA takes at most the key size in bytes minus 11. A 1024-bit
			// key (128 bytes) therefore accepts 117 bytes, and longer strings fail here and are
			// rethrown as IllegalArgumentException.
			encrypted = encode(stringBytes, publicKey);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return ByteToolkit.encode(encrypted);
	}

	public static Document decodeDocument(String code, byte[] privateKey) {
		return JSONConverter.tryGetDocument(null, decodeString(code, privateKey));
	}

	public static String decodeString(String toDecode, byte[] privateKey) {
		byte[] encrypted = ByteToolkit.tryDecode(null, toDecode);
		byte[] byteArray;
		try {
			byteArray = decode(encrypted, privateKey);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return new String(byteArray);
	}

	public static byte[] encode(byte[] toEncode, byte[] publicKey) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		// The key bytes must be in X.509 form, as returned by encodeKey(PublicKey).
		PublicKey key = factory.generatePublic(new X509EncodedKeySpec(publicKey));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(toEncode);
	}

	public static byte[] tryEncode(byte[] defaulted, byte[] toEncode, byte[] publicKey) {
		try {
			return encode(toEncode, publicKey);
		} catch (Exception ignore) {
			return defaulted;
		}
	}

	public static byte[] encodeKey(PublicKey key) {
		return key.getEncoded();
	}

	public static byte[] encodeKey(PrivateKey key) {
		return key.getEncoded();
	}

	public static byte[] decode(byte[] toDecode, byte[] privateKey) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		// The key bytes must be in PKCS#8 form, as returned by encodeKey(PrivateKey).
		PrivateKey key = factory.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(toDecode);
	}

	public static byte[] tryDecode(byte[] defaulted, byte[] toDecode, byte[] privateKey) {
		try {
			return decode(toDecode, privateKey);
		} catch (Exception e) {
			return defaulted;
		}
	}

	public static MutableDocument encodeDocument(Document toEncode, byte[] publicKey) throws Exception {
		// A new 128-bit key is made on every call. RSA only has to wrap its 16 encoded bytes,
		// which fit even the 53-byte limit of a 512-bit key, so documents of any size can be
		// encrypted.
		KeyGenerator generator = KeyGenerator.getInstance("AES");
		generator.init(128);
		SecretKey secretKey = generator.generateKey();
		byte[] encryptedSecretKey = encode(secretKey.getEncoded(), publicKey);

		Cipher aesCipher = Cipher.getInstance("AES");
		String json = JSONConverter.getJSON(toEncode);
		aesCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] symmetricallyEncryptetDocument = aesCipher.doFinal(json.getBytes());

		// Each value is stored as the text form from ByteToolkit.encode, so decodeDocument must
		// turn it back with ByteToolkit.decode.
		MutableDocument result = new SimpleDocument();
		result.put(KEY_SECRET_KEY_ENCODED, ByteToolkit.encode(encryptedSecretKey));
		result.put(KEY_PUBLIC_KEY, ByteToolkit.encode(publicKey));
		result.put(KEY_CONTENT, ByteToolkit.encode(symmetricallyEncryptetDocument));
		return result;
	}

	/**
	 * Any failure, such as malformed key bytes, yields null instead of an exception.
	 */
	public static MutableDocument tryEncodeDocument(Document toEncode, byte[] publicKey) throws Exception {
		try {
			return encodeDocument(toEncode, publicKey);
		} catch (Exception ignore) {
			return null;
		}
	}

	public static Document decodeDocument(Document codeDocument, byte[] privateKey) throws Exception {
		String encryptedContentAsString = codeDocument.getString(KEY_CONTENT);
		byte[] encryptedContent = ByteToolkit.decode(encryptedContentAsString);

		String secretKeyEncodedAsString = codeDocument.getString(KEY_SECRET_KEY_ENCODED);
		byte[] secretKeyEncoded = ByteToolkit.decode(secretKeyEncodedAsString);
		// Unwraps the AES key with RSA first, because the content cannot be decrypted until the 16
		// key bytes are recovered.
		byte[] secretKey = decode(secretKeyEncoded, privateKey);
		SecretKey originalKey = new SecretKeySpec(secretKey, 0, secretKey.length, "AES");
		Cipher aesCipher = Cipher.getInstance("AES");
		aesCipher.init(Cipher.DECRYPT_MODE, originalKey);
		byte[] content = aesCipher.doFinal(encryptedContent);
		String json = new String(content);
		return JSONConverter.getDocument(json);

	}

	/**
	 * Returns null on any failure, for example a wrong private key or a missing content or
	 * secretEncoded field.
	 */
	public static Document tryDecodeDocument(Document code, byte[] privateKey) {
		try {
			return decodeDocument(code, privateKey);
		} catch (Exception ignore) {
			return null;
		}

	}

}
