/*
 * Tests DocumentToolkit.mergeInto and walkAndReplaceInDocument by building small SimpleDocument
 * trees, running the toolkit method and reading the results back with tryGetString and has. Each
 * test builds its own fresh documents, so no state is shared and test order does not matter. The
 * merge tests cover empty inputs, keys present on only one side, priority overwriting target,
 * recursive merging of sub-documents and the deleteKeyOnNull flag.
 */
package de.valnelio.azatothbasic.toolkit;

import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.ImmutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import org.junit.Assert;
import org.junit.Test;

public class DocumentTookitTests {

    @Test
    public void mergeEmpty_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        MutableDocument target = new SimpleDocument();
        // Only checks that merging two empty documents finishes without throwing; there is no
        // assertion.
        DocumentToolkit.mergeInto(priority, target);
    }

    @Test
    public void mergeFromPriority_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        priority.put("foo", "bar");
        MutableDocument target = new SimpleDocument();
        DocumentToolkit.mergeInto(priority, target);
        Assert.assertEquals("bar", target.tryGetString("", "foo"));
    }

    @Test
    public void mergeFromTarget_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        MutableDocument target = new SimpleDocument();
        target.put("foo", "bar");
        // Priority has no keys, so the loop in mergeInto never runs and target keeps "foo"
        // untouched.
        DocumentToolkit.mergeInto(priority, target);
        Assert.assertEquals("bar", target.tryGetString("", "foo"));
    }

    @Test
    public void mergeFromBoth_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        priority.put("key", "value");
        MutableDocument target = new SimpleDocument();
        target.put("foo", "bar");
        DocumentToolkit.mergeInto(priority, target);
        Assert.assertEquals("value", target.tryGetString("", "key"));
        Assert.assertEquals("bar", target.tryGetString("", "foo"));
    }

    @Test
    public void mergeFromPriorityOverwritingTarget_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        priority.put("foo", "bar");
        MutableDocument target = new SimpleDocument();
        target.put("foo", "value");
        // Both documents hold "foo"; the priority value is a String rather than a Document, so
        // mergeInto puts "bar" over the target's "value".
        DocumentToolkit.mergeInto(priority, target);
        Assert.assertEquals("bar", target.tryGetString("", "foo"));
    }

    @Test
    public void mergeNonConflictingSubdocument_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        MutableDocument prioritySub = new SimpleDocument();
        priority.put("sub", prioritySub);
        MutableDocument target = new SimpleDocument();
        MutableDocument targetSub = new SimpleDocument();
        target.put("sub", targetSub);
        prioritySub.put("foo", "bar");
        targetSub.put("key", "value");
        // Both "sub" values are MutableDocuments, so mergeInto recurses into targetSub in place
        // instead of replacing it, which keeps "key" next to the merged "foo".
        DocumentToolkit.mergeInto(priority, target);
        Assert.assertEquals("bar", target.tryGetString("", "sub", "foo"));
        Assert.assertEquals("value", target.tryGetString("", "sub", "key"));
    }

    @Test
    public void mergeFromPrioritySubdocumentOverwritingTargetSubdocument_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        MutableDocument prioritySub = new SimpleDocument();
        priority.put("sub", prioritySub);
        MutableDocument target = new SimpleDocument();
        MutableDocument targetSub = new SimpleDocument();
        target.put("sub", targetSub);
        prioritySub.put("foo", "bar");
        targetSub.put("foo", "value");
        DocumentToolkit.mergeInto(priority, target);
        Assert.assertEquals("bar", target.tryGetString("", "sub", "foo"));
    }

    @Test
    public void deleteKey_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        MutableDocument target = new SimpleDocument();
        priority.put("foo", null);
        target.put("foo", "value");
        // With the flag false, the null priority value fails every sPriority != null check and is
        // skipped, so "foo" survives; the second call with true removes it.
        DocumentToolkit.mergeInto(priority, target, false);
        Assert.assertTrue(target.has("foo"));
        DocumentToolkit.mergeInto(priority, target, true);
        Assert.assertFalse(target.has("foo"));
    }

    @Test
    public void deleteKeyInSubdocument_SUCCESS(){
        MutableDocument priority = new SimpleDocument();
        MutableDocument prioritySub = new SimpleDocument();
        priority.put("sub", prioritySub);
        MutableDocument target = new SimpleDocument();
        MutableDocument targetSub = new SimpleDocument();
        target.put("sub", targetSub);
        prioritySub.put("foo", null);
        targetSub.put("foo", "value");
        DocumentToolkit.mergeInto(priority, target, false);
        Assert.assertTrue(target.has("sub", "foo"));
        // The flag is passed down through the recursive call, so the null inside prioritySub
        // removes "foo" from targetSub.
        DocumentToolkit.mergeInto(priority, target, true);
        Assert.assertFalse(target.has("sub", "foo"));
    }

    @Test
    public void replaceInsideImmutableSubdocument_SUCCESS(){
        MutableDocument inner = new SimpleDocument();
        inner.put("foo", "old");
        MutableDocument middle = new SimpleDocument();
        middle.put("inner", inner);
        MutableDocument doc = new SimpleDocument();
        // Wrapping middle in an ImmutableDocument makes walkAndReplaceInDocument walk a
        // SimpleDocument copy of it instead.
        doc.put("middle", new ImmutableDocument(middle));
        MutableDocument replacement = new SimpleDocument();
        replacement.put("foo", "new");
        // Trace: "middle" lacks "foo", so it is copied and walked; its "inner" has "foo" and
        // becomes replacement, giving nested = 1, and because the copy differs from the stored
        // entry it is put back under "middle".
        DocumentToolkit.walkAndReplaceInDocument(doc, d -> d.has("foo"), d -> replacement);
        Assert.assertEquals("new", doc.tryGetString("", "middle", "inner", "foo"));
    }
}
