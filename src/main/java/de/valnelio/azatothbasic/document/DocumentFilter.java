package de.valnelio.azatothbasic.document;

import java.io.Serializable;

/**
 * Implement this interface to be able to filter documents.
 */
public interface DocumentFilter extends Serializable
{
    /**
     * Tests a document and returns true
     * if the filter allows this document (e.g. for a query) or else false.
     * NullPointerExceptions must be prevented.
     *
     * @param test document to be tested
     * @return true if document is accepted
     */
    boolean accept(Document test);
}
