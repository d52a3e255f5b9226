package de.valnelio.azatothbasic.document;

/**
 * Functional interface to merge documents. A document merger is able to convert
 * a set of document to one unified document.
 */
public interface DocumentMerger {
    /**
     * Merge all documents and returns a new Document as a combination of all others.
     *
     * @param id        id of the new document
     * @param operation operation to build the object or null if no operation required
     * @param documents array of documents to be merged into one
     * @return new document with all documents combined
     */
    Document merge(String id, String operation, Document... documents);
}
