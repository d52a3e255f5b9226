package de.valnelio.azatothbasic.document;

/**
 * Interface for functional interface to a encoder which convert a document to a string.
 */
public interface DocumentEncoder
{
    /**
     * @param document document which should be encoded
     * @return string represents the given document
     */
    String encode(Document document);
}
