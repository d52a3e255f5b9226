package de.valnelio.yogsothothcommunication.elastic;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests the conversion of document-objects to and from elastic-specific strings (before inserting and after fetching).
 */
public class ElasticConversionTests {

    private static String LONG_STRING;
    private static String STRING_2047;
    private static String STRING_2048;

    /**
     * Runs once before all tests. Strings are immutable, so no test can alter these values for
     * another.
     */
    @BeforeClass
    public static void prepare() {
        // Arbitrary long string
        LONG_STRING = "YaddaYadda";

        // Double the string 20 times to go over the limit
        for (int i = 0; i < 20; i++) {
            // Doubling 20 times gives 10 * 2^20 = 10,485,760 characters, far above the
            // 2048-character point where strings leave the document.
            LONG_STRING = LONG_STRING + LONG_STRING;
        }

        STRING_2047 = ""; // Needed for testing max string without cache
        // 2047 is the longest length the tests expect to stay inline in the field.
        for (int i = 0; i < 2047; i++) {
            STRING_2047 = STRING_2047 + "x";
        }
        // One character more than STRING_2047, so the pair sits exactly on the inline/cached
        // boundary.
        STRING_2048 = STRING_2047 + "x"; // Needed for testing first string in cache
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeUnderscore_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        // A value that already starts with "_" gets its leading underscore doubled. Otherwise it
        // could be mistaken for the "_<hash>" placeholder that marks a cached string.
        doc.put("s", "_test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals("__test", converted.get("s"));
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeShortString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", "test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals("test", converted.get("s"));
    }

    /**
     * Creates a storage-object without properties and tests if the text-cache is not created in this case
     */
    @Test
    public void elastic_stringCacheIsOnlyPutIfNecessary_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        // A document with only short strings must not get an empty "metadata_strings" entry; the
        // entry appears only once a string is moved.
        doc.put("s", "test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertFalse(converted.has("metadata_strings"));
    }


    /**
     * Creates a storage-object without properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeJustRightString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        // Checks the boundary fixture first, so a change to the build loop fails here instead of
        // testing the wrong side of the limit.
        Assert.assertEquals(2047, STRING_2047.length()); // Make sure 2047 string is correct
        doc.put("s", STRING_2047);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals(STRING_2047, converted.get("s"));
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeJustTooLongString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        Assert.assertEquals(2048, STRING_2048.length()); // Make sure 2048 string is correct
        doc.put("s", STRING_2048);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals(STRING_2048, converted.get("metadata_strings", "s"));
        // The field keeps "_" plus String.hashCode() of the original, and the full text goes to
        // "metadata_strings" under the same key. hashCode can be negative, so the placeholder may
        // read like "_-1234".
        Assert.assertEquals("_" + STRING_2048.hashCode(), converted.get("s"));
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeHugeString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", LONG_STRING);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals(LONG_STRING, converted.get("metadata_strings", "s"));
        // The same placeholder rule holds for a 10-million-character value; only the hash is
        // stored inline.
        Assert.assertEquals("_" + LONG_STRING.hashCode(), converted.get("s"));
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeUnderscoreInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        // Nested documents are walked as well, so the underscore escaping applies at any depth.
        sub.put("s", "_test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals("__test", converted.get("sub", "s"));
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeShortStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", "test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals("test", converted.get("sub", "s"));
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeJustRightStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", STRING_2047);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals(STRING_2047, converted.get("sub", "s"));
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeJustTooLongStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        // The cache copies the field's path: sub.s is stored as metadata_strings.sub.s, not
        // flattened under the top level.
        sub.put("s", STRING_2048);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals(STRING_2048, converted.get("metadata_strings", "sub", "s"));
        Assert.assertEquals("_" + STRING_2048.hashCode(), converted.get("sub", "s"));
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded correctly
     */
    @Test
    public void elastic_encodeHugeStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", LONG_STRING);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);

        // Assert
        Assert.assertEquals(LONG_STRING, converted.get("metadata_strings", "sub", "s"));
        Assert.assertEquals("_" + LONG_STRING.hashCode(), converted.get("sub", "s"));
    }


    /**
     * Creates a storage-object without properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeUnderscore_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", "_test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        // Decoding must undo both steps: it removes one escaping underscore and restores cached
        // text in place of its placeholder. Only then is the result equal to the input.
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeShortString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", "test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }



    /**
     * Creates a storage-object without properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeJustRightString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", STRING_2047);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeJustTooLongString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", STRING_2048);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        // This round trip is the one that needs the placeholder resolved from "metadata_strings";
        // STRING_2047 never reaches the cache.
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object without properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeHugeString_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", LONG_STRING);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object without properties and tests if the text-cache is removed after decoding
     */
    @Test
    public void elastic_backConvertedDocumentDoesNotContainStringCache_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        doc.put("s", LONG_STRING);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertTrue(converted.has("metadata_strings"));
        // The encoded document still has the cache after decoding, so decoding does not strip it
        // from its argument. Only the returned document is free of it.
        Assert.assertFalse(result.has("metadata_strings"));
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeUnderscoreInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", "_test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeShortStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", "test");

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }


    /**
     * Creates a storage-object with properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeJustRightStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", STRING_2047);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeJustTooLongStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", STRING_2048);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        // Cached text must be put back at the nested path sub.s. Restoring it at the top level
        // would break equality.
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }

    /**
     * Creates a storage-object with properties and tests if it was encoded and decoded correctly
     */
    @Test
    public void elastic_encodeAndDecodeHugeStringInSubdocument_SUCCESS() {
        // Arrange
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument sub = new SimpleDocument();
        doc.put("sub", sub);
        sub.put("s", LONG_STRING);

        // Act
        Document converted = ElasticStorage.convertToSaveable(doc);
        Document result = ElasticStorage.convertFromSaveable(converted);

        // Assert
        Assert.assertEquals(doc, result);
    }
}
