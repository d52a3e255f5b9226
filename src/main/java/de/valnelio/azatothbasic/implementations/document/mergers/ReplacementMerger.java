/*
 * Merges by keeping only the last document: the result is a new SimpleDocument with the given id,
 * built from the final argument, and earlier documents contribute nothing.
 */
package de.valnelio.azatothbasic.implementations.document.mergers;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentMerger;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

/**
 * {@link DocumentMerger} replacing every recurring entry.
 */
public class ReplacementMerger implements DocumentMerger {

    @Override
    public synchronized Document merge(final String id, final String context, final Document... toMerge) {

        // With no documents to merge, an empty document carrying the id is returned before
        // ListToolkit.getLast is called.
        if (toMerge.length == 0)
            return new SimpleDocument(id);

        return new SimpleDocument(id, ListToolkit.getLast(toMerge));
    }

}
