/*
 * JUnit 4 tests for RSAToolkit: encoded keys must be non-empty, repeatable and readable by the
 * standard KeyFactory, and byte arrays, strings and documents must survive encode and decode with
 * the matching keys. Bad input must give null or an exception, as each test states. Before every
 * test, init builds a fresh 1024-bit pair, its encoded key bytes and a random 88-byte word, so
 * tests share no state.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class RSAToolkitTests {

    private KeyPair pair;
    private byte[] word;

    private byte[] privateKey;
    private  byte[] publicKey;

    @Before
    public void init() {
        pair = RSAToolkit.generateRSAKeyPair(1024);
        // The word is 88 bytes, below the 128-byte modulus of a 1024-bit key, while the 88124-byte
        // word used later is far above it.
        word = buildWord(88);

        // Keys are kept in encoded byte form because tryEncode, tryDecode and the string and
        // document methods take them as byte arrays.
        privateKey = RSAToolkit.encodeKey(pair.getPrivate());
        publicKey = RSAToolkit.encodeKey(pair.getPublic());
    }

    /**
     * Fills the array with values requested in the range -128 to 127 and cast to byte, so each run
     * encodes different data.
     */
    private static byte[] buildWord(int size) {
        byte[] array = new byte[size];
        for (int i = 0; i < size; i++) {
            array[i] = (byte) MathToolkit.randomInt(-128, 127);
        }
        return array;
    }

    @Test
    public void RSA_privateKeyEncodingDoesSomething_SUCCESS() {
        byte[] array = RSAToolkit.encodeKey(pair.getPrivate());
        Assert.assertTrue(array.length > 0);
        Assert.assertFalse(Arrays.equals(new byte[array.length], array));
    }

    @Test
    public void RSA_privateKeyEncodingIsDeterministic_SUCCESS() {
        byte[] array1 = RSAToolkit.encodeKey(pair.getPrivate());
        byte[] array2 = RSAToolkit.encodeKey(pair.getPrivate());
        Assert.assertArrayEquals(array1, array2);
    }

    @Test
    public void RSA_privateKeyEncodingCanBeUndone_SUCCESS() throws InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] array = RSAToolkit.encodeKey(pair.getPrivate());
        // Rebuilding the key from a PKCS8EncodedKeySpec and getting an equal key shows that
        // encodeKey writes private keys in standard PKCS#8 form.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(array));
        Assert.assertEquals(pair.getPrivate(), key);
    }

    @Test
    public void RSA_publicKeyEncodingDoesSomething_SUCCESS() {
        byte[] array = RSAToolkit.encodeKey(pair.getPublic());
        Assert.assertTrue(array.length > 0);
        Assert.assertFalse(Arrays.equals(new byte[array.length], array));
    }

    @Test
    public void RSA_publicKeyEncodingIsDeterministic_SUCCESS() {
        byte[] array1 = RSAToolkit.encodeKey(pair.getPublic());
        byte[] array2 = RSAToolkit.encodeKey(pair.getPublic());
        Assert.assertArrayEquals(array1, array2);
    }

    @Test
    public void RSA_publicKeyEncodingCanBeUndone_SUCCESS() throws InvalidKeySpecException, NoSuchAlgorithmException {
        byte[] array = RSAToolkit.encodeKey(pair.getPublic());
        // Public keys are read back as X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec
        // expects.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(array));
        Assert.assertEquals(pair.getPublic(), key);
    }

    @Test
    public void RSA_encodeChangesByteArray_SUCCESS() {
        byte[] encoded = RSAToolkit.tryEncode(null, word, publicKey);
        //Assert that this test is written correctly
        Assert.assertEquals(word, word);
        //Assert the encoding is actually changing something
        Assert.assertFalse(Arrays.equals(word, encoded));

    }


    @Test
    public void RSA_encodeAndDecodeByteArray_SUCCESS() {
        byte[] code = RSAToolkit.tryEncode(null, word, publicKey);
        Assert.assertFalse(Arrays.equals(word, code));

        // Decoding with the private key from the same pair must restore the exact bytes, and
        // assertArrayEquals compares contents, not references.
        byte[] decoded = RSAToolkit.tryDecode(null, code, privateKey);
        Assert.assertArrayEquals(word, decoded);
    }

    @Test
    public void RSA_encodeVeryLongByteArray_SUCCESS() {
        // An 88124-byte input is far beyond one RSA block for this key, and the test requires
        // tryEncode to signal that by returning null rather than throwing.
        byte[] code = RSAToolkit.tryEncode(null, buildWord(88124), publicKey);
        Assert.assertNull(code);
    }

    @Test
    public void RSA_encodeAndDecodeSimpleString_SUCCESS() {
        String s = "Hello World";

        String code = RSAToolkit.encodeString(s, publicKey);
        Assert.assertNotEquals(s, code);

        String decoded = RSAToolkit.decodeString(code, privateKey);
        Assert.assertEquals(s, decoded);
    }

    @Test
    public void RSA_encodeAndDecodeStringWithSpecialCharacters_SUCCESS() {
        // The replacement character and the control characters check that the string round trip
        // keeps non-ASCII and whitespace characters unchanged.
        String s = "Hello World! I have an \uFFFD and & and {} and even \n\t\r.";

        String code = RSAToolkit.encodeString(s, publicKey);

        String decoded = RSAToolkit.decodeString(code, privateKey);
        Assert.assertEquals(s, decoded);
    }

    @Test
    public void RSA_encodeAndDecodeDocumentDirectly_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();

        String a = "string";
        String b = "string with \n and \uFFFD";
        int c = 5;
        double d = 1.7;
        MutableDocument e = new SimpleDocument();
        e.put("a", a);

        doc.put("a", a);
        doc.put("b", b);
        doc.put("c", c);
        doc.put("d", d);
        doc.put("e", e);

        // The document holds a string, an int, a double and a nested document, so equality after
        // decoding shows that each kind of value, nesting included, survives the string form.
        String code = RSAToolkit.encodeDocumentAsString(doc, publicKey);
        Document decoded = RSAToolkit.decodeDocument(code, privateKey);

        Assert.assertEquals(doc, decoded);
    }

    /**
     * The test expects the direct RSA encoding of 10,000 entries to end in an
     * IllegalArgumentException, not in a returned value.
     */
    @Test(expected = IllegalArgumentException.class)
    public void RSA_encodeAndDecodeHugeDocumentDirectly_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();

        String s = "string with \n and \uFFFD";
        for (int i = 0; i < 10_000; i++) {
            doc.put("key" + i, s);
        }

        RSAToolkit.encodeDocumentAsString(doc, publicKey);
    }

    @Test
    public void RSA_encodeAndDecodeDocumentViaEnclosedSymmetric_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();

        String a = "string";
        String b = "string with \n and \uFFFD";
        int c = 5;
        double d = 1.7;
        MutableDocument e = new SimpleDocument();
        e.put("a", a);

        doc.put("a", a);
        doc.put("b", b);
        doc.put("c", c);
        doc.put("d", d);
        doc.put("e", e);

        // encodeDocument returns a Document rather than a string, and decodeDocument is called
        // here with that Document.
        Document code = RSAToolkit.encodeDocument(doc, publicKey);
        Document decoded = RSAToolkit.decodeDocument(code, privateKey);

        Assert.assertEquals(doc, decoded);
    }

    @Test
    public void RSA_encodeAndDecodeHugeDocumentViaEnclosedSymmetric_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();

        String s = "string with \n and \uFFFD";
        for (int i = 0; i < 10_000; i++) {
            doc.put("key" + i, s);
        }

        // The same 10,000-entry content that the direct string path rejects must round-trip on
        // this path.
        Document code = RSAToolkit.encodeDocument(doc, publicKey);
        Document decoded = RSAToolkit.decodeDocument(code, privateKey);
        Assert.assertEquals(doc, decoded);
    }

    @Test
    public void RSA_tryEncodeUsesDefault_SUCCESS() {
        //Don't applicate this!
        byte[] trash = RSAToolkit.tryEncode(null, word, word);
        // The word is passed where an encoded key is expected, and since those bytes are not a
        // valid key, tryEncode must return null instead of throwing.
        Assert.assertEquals(null, trash);
    }

    @Test
    public void RSA_tryDecodeUsesDefault_SUCCESS() {
        //Don't applicate this!
        byte[] trash = RSAToolkit.tryDecode(null, word, word);
        // Same check for tryDecode, with the word as both input and key.
        Assert.assertEquals(null, trash);
    }
}
