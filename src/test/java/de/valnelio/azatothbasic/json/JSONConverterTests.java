package de.valnelio.azatothbasic.json;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

/**
 * Each test converts a document to JSON and parses it back, expecting a document equal to the
 * original.
 */
public class JSONConverterTests {

    @Test
    public void emptyDocumentSlim_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();
        String json = JSONConverter.getJSON(doc, true);
        // Spaces are removed so the check does not depend on formatting.
        Assert.assertEquals("{}", json.replace(" ", ""));
        Document doc2 = JSONConverter.getDocument(json);
        Assert.assertEquals(doc, doc2);
    }

    @Test
    public void oneKeyDocumentSlim_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();
        doc.put("key", 1);
        String json = JSONConverter.getJSON(doc, true);
        // Spaces and newlines are removed so only the structure is compared.
        Assert.assertEquals("{\"key\":1}", json.replace(" ", "").replace("\n", ""));
        Document doc2 = JSONConverter.getDocument(json);
        Assert.assertEquals(doc, doc2);
        Assert.assertTrue(doc2.has("key"));
        // The parsed number is compared as a long, hence 1L.
        Assert.assertEquals(1L, doc2.tryGetInt(0, "key"));
    }

    @Test
    public void twoKeysDocumentSlim_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();
        doc.put("a", 1);
        doc.put("b", 2);
        String json = JSONConverter.getJSON(doc, true);
        Document doc2 = JSONConverter.getDocument(json);
        Assert.assertEquals(doc, doc2);
        Assert.assertTrue(doc2.has("a"));
        Assert.assertTrue(doc2.has("b"));
        Assert.assertEquals(1L, doc2.tryGetInt(0, "a"));
        Assert.assertEquals(2L, doc2.tryGetInt(0, "b"));
    }

    @Test
    public void twoKeysDocumentNotSlim_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();
        doc.put("a", 1);
        doc.put("b", 2);
        // Non-slim output with tabs and newlines must parse back to an equal document as well.
        String json = JSONConverter.getJSON(doc, false);
        Document doc2 = JSONConverter.getDocument(json);
        Assert.assertEquals(doc, doc2);
        Assert.assertTrue(doc2.has("a"));
        Assert.assertTrue(doc2.has("b"));
        Assert.assertEquals(1L, doc2.tryGetInt(0, "a"));
        Assert.assertEquals(2L, doc2.tryGetInt(0, "b"));
    }

    @Test
    public void controlCharacterEscaped_SUCCESS() throws Exception {
        SimpleDocument doc = new SimpleDocument();
        doc.put("key", "a\u0001b");
        String json = JSONConverter.getJSON(doc, true);
        Assert.assertEquals("{\"key\":\"a\\u0001b\"}", json);
        Assert.assertEquals(doc, JSONConverter.getDocument(json));
    }

    @Test
    public void documentListWithIds_SUCCESS() throws Exception {
        SimpleDocument inner = new SimpleDocument("inner");
        inner.put("a", 1);
        ArrayList<SimpleDocument> list = new ArrayList<>();
        list.add(inner);
        SimpleDocument doc = new SimpleDocument("outer");
        doc.put("list", list);
        Document doc2 = JSONConverter.getDocument(JSONConverter.getJSON(doc, true));
        Assert.assertEquals(doc, doc2);
    }

}
