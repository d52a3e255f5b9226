/*
 * Merges documents so that each key takes its value from the last document in argument order that
 * holds it. Keys from every input are first gathered into a set, then each key is resolved by a
 * backward scan. The result is a new SimpleDocument with the given id, and the context argument is
 * not read.
 */
package de.valnelio.azatothbasic.implementations.document.mergers;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentMerger;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.util.HashSet;
import java.util.Set;

public class LastDominationMerger implements DocumentMerger {

    @Override
    public synchronized Document merge(String id, String context, Document... toMerge) {

        final MutableDocument result = new SimpleDocument(id);
        final Set<String> keys = new HashSet<>();

        for (final Document doc : toMerge) {
            keys.addAll(doc.getKeys());
        }

        for (final String key : keys) {
            // Later documents win: if the first and third documents both hold "a", the third one's
            // value is copied.
            final int i = getIndexOfLastEntry(key, toMerge);
            if (i != -1) {
                result.put(key, toMerge[i].get(key));
            }
        }

        return result;
    }

    /**
     * Scanning from the end makes the first hit the latest document; -1 means no document reports
     * the key through has, and merge then skips that key.
     */
    private int getIndexOfLastEntry(final String key, final Document... toMerge) {
        for (int i = toMerge.length - 1; i >= 0; i--) {
            if (toMerge[i].has(key)) {
                return i;
            }
        }
        return -1;
    }
}
