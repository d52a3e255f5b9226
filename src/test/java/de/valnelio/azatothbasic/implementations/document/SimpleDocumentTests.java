/*
 * Checks SimpleDocument's has and get with key paths of one to five parts, built from String keys,
 * Integer list indices and number-like String keys. The paths run through nested documents and
 * through lists built by the list helper. Each positive test asserts both that has finds the path
 * and that get returns BAR at its end. deepHas covers paths that break off at a missing key.
 */
package de.valnelio.azatothbasic.implementations.document;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class SimpleDocumentTests {

    private static final String FOO = "foo";
    private static final String BAR = "bar";
    private static final String X = "X";
    /**
     * A String, not an Integer, so it always takes the map-key route and never indexes a list.
     */
    private static final String ONE = "1";
    private static final String SUB = "sub";
    private static final String LIST = "list";
    /**
     * Shared filler entry placed in lists so that the document under test sits at a later index.
     */
    private static final Document DOC = DocumentToolkit.EMPTY;

    @Test
    public void entryAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        doc.put(FOO, BAR);
        Assert.assertTrue(doc.has(FOO));
        Assert.assertEquals(BAR, doc.get(FOO));
    }

    @Test
    public void entryInSubDocumentAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        doc2.put(FOO, BAR);
        doc.put(SUB, doc2);
        // Two-part path: "sub" is looked up in doc, then "foo" in doc2.
        Assert.assertTrue(doc.has(SUB, FOO));
        Assert.assertEquals(BAR, doc.get(SUB, FOO));
    }

    @Test
    public void entryInListAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        doc.put(LIST, list(X, BAR));
        // Trace: "list" gives [X, BAR], and the Integer 1 indexes into it, giving BAR.
        Assert.assertTrue(doc.has(LIST, 1));
        Assert.assertEquals(BAR, doc.get(LIST, 1));
    }

    @Test
    public void entryInSubDocumentInSubDocumentAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        SimpleDocument doc3 = new SimpleDocument();
        doc3.put(FOO, BAR);
        doc2.put(SUB, doc3);
        doc.put(SUB, doc2);
        Assert.assertTrue(doc.has(SUB, SUB, FOO));
        Assert.assertEquals(BAR, doc.get(SUB, SUB, FOO));
    }

    @Test
    public void entryInSubDocumentInListAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        doc2.put(FOO, BAR);
        doc.put(LIST, this.<Document>list(DOC, doc2));
        // DOC sits at index 0 and doc2 at index 1, so the path reaches doc2 and reads "foo" there.
        Assert.assertTrue(doc.has(LIST, 1, FOO));
        Assert.assertEquals(BAR, doc.get(LIST, 1, FOO));
    }

    @Test
    public void entryInListInListInSubDocumentAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        // The outer list is [[X], [X, X, BAR]], so the path SUB, LIST, 1, 2 picks the second inner
        // list and then its third entry.
        doc2.put(LIST, this.list(list(X), list(X, X, BAR)));
        doc.put(SUB, doc2);
        Assert.assertTrue(doc.has(SUB, LIST, 1, 2));
        Assert.assertEquals(BAR, doc.get(SUB, LIST, 1, 2));
    }

    @Test
    public void entryInSubDocumentInListInSubDocumentInListInSubDocumentAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        SimpleDocument doc3 = new SimpleDocument();
        doc3.put(FOO, BAR);
        doc2.put(LIST, this.<Document>list(doc3, DOC));
        doc.put(LIST, this.<Document>list(DOC, DOC, doc2));
        // Trace: index 2 of the outer list is doc2, its "list" is [doc3, DOC], index 0 is doc3,
        // and "foo" there is BAR.
        Assert.assertTrue(doc.has(LIST, 2, LIST, 0, FOO));
        Assert.assertEquals(BAR, doc.get(LIST, 2, LIST, 0, FOO));
    }

    @Test
    public void entryInSubDocumentInSubDocumentInListAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        SimpleDocument doc3 = new SimpleDocument();
        doc3.put(FOO, BAR);
        doc2.put(SUB, doc3);
        doc.put(LIST, this.<Document>list(doc2, DOC));
        Assert.assertTrue(doc.has(LIST, 0, SUB, FOO));
        Assert.assertEquals(BAR, doc.get(LIST, 0, SUB, FOO));
    }

    @Test
    public void entryInTripleListAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        // Three levels of lists: index 0 picks [[X], [BAR, X]], index 1 picks [BAR, X], and index
        // 0 picks BAR.
        doc.put(LIST, this.list(this.list(list(X), list(BAR, X))));
        Assert.assertTrue(doc.has(LIST, 0, 1, 0));
        Assert.assertEquals(BAR, doc.get(LIST, 0, 1, 0));
    }

    @Test
    public void entryInNumberKeyAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        doc.put(ONE, BAR);
        Assert.assertTrue(doc.has(ONE));
        Assert.assertEquals(BAR, doc.get(ONE));
    }

    @Test
    public void entryInSubDocumentWithNumberKeyAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        doc2.put(ONE, BAR);
        doc.put(SUB, doc2);
        Assert.assertTrue(doc.has(SUB, ONE));
        Assert.assertEquals(BAR, doc.get(SUB, ONE));
    }

    @Test
    public void entryInSubDocumentWithNumberKeyInListAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        doc2.put(ONE, BAR);
        doc.put(LIST, this.<Document>list(DOC, doc2));
        // Mixes an Integer index with the String key "1" on the document found at index 1.
        Assert.assertTrue(doc.has(LIST, 1, ONE));
        Assert.assertEquals(BAR, doc.get(LIST, 1, ONE));
    }

    @Test
    public void entryInListInSubDocumentWithNumberKeyAccess_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        SimpleDocument doc2 = new SimpleDocument();
        doc2.put(LIST, list(BAR));
        doc.put(ONE, doc2);
        // Here "1" names the sub document itself, checking that a number-like String key at the
        // start of a path is looked up as a key.
        Assert.assertTrue(doc.has(ONE, LIST, 0));
        Assert.assertEquals(BAR, doc.get(ONE, LIST, 0));
    }

    @Test
    public void deepHas_SUCCESS() {
        SimpleDocument doc = new SimpleDocument();
        doc.put(FOO, BAR);
        // LIST is absent, so the first step yields null; FOO then meets neither a List nor a
        // Document, and has returns false instead of failing.
        Assert.assertFalse(doc.has(LIST, FOO, BAR));
        // The Integer part also meets null, which is not a List, so the result is false as well.
        Assert.assertFalse(doc.has(LIST, 1));
    }

    @SafeVarargs
    private final <T> ArrayList<T> list(T... entries) {
        ArrayList<T> result = new ArrayList<T>(entries.length);
        for(T entry : entries)
            result.add(entry);
        return result;
    }
}
