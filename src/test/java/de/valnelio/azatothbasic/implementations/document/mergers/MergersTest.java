/*
 * Feeds the same three overlapping documents to LastDominationMerger and ReplacementMerger and
 * checks their results. The merged document takes the ID passed as the first argument. Both
 * mergers receive null as their second argument.
 */
package de.valnelio.azatothbasic.implementations.document.mergers;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import org.junit.Assert;
import org.junit.Test;

/**
 * The two mergers on the same inputs: all keys with the last value, or the last document alone.
 */
public class MergersTest {

    /**
     * Reads the arguments as key, value, key, value. An odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static SimpleDocument doc(String... keysAndValues) {
        SimpleDocument doc = new SimpleDocument();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            doc.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return doc;
    }

    /**
     * Key "b" is in the first two documents and "c" in the last two. The last-domination result is
     * therefore a=1 from first, b=2 from second overriding 1, and c=3 from third overriding 2.
     * Because these are instance fields, JUnit builds fresh documents for each test.
     */
    private final Document first = doc("a", "1", "b", "1");
    private final Document second = doc("b", "2", "c", "2");
    private final Document third = doc("c", "3");

    @Test
    public void lastDominationMergerKeepsEveryKeyWithItsLastValue() {
        Document merged = new LastDominationMerger().merge("merged", null, first, second, third);

        Assert.assertEquals("merged", merged.getID());
        Assert.assertEquals(3, merged.getKeys().size());
        Assert.assertEquals("1", merged.get("a"));
        Assert.assertEquals("2", merged.get("b"));
        Assert.assertEquals("3", merged.get("c"));
    }

    @Test
    public void replacementMergerKeepsOnlyTheLastDocument() {
        Document merged = new ReplacementMerger().merge("merged", null, first, second, third);

        Assert.assertEquals("merged", merged.getID());
        Assert.assertEquals(1, merged.getKeys().size());
        Assert.assertEquals("3", merged.get("c"));
        // With no documents to merge, the result is an empty document that still carries the given
        // ID.
        Assert.assertTrue(new ReplacementMerger().merge("empty", null).getKeys().isEmpty());
    }
}
