package de.valnelio.azatothbasic.document;

import java.io.Serializable;

/**
 * Mutable version of a normal document.
 * The document will be able to modified after creation.
 */
public interface MutableDocument extends Document
{

    /**
     * Removes an entry saved at key with given name.
     *
     * @param key identifier of the entry to be removed
     */
    void remove(String key);

    /**
     * Inserts an object into the document saved at the key with given name.
     *
     * @param key   identifier of the entry to be inserted into the document
     * @param value object to be inserted into the document
     */
    void put(String key, Serializable value);

    /**
     * Clones this document into a new mutable document.
     * So modifications do not affect the root document.
     *
     * @return deep copy of this document as mutable
     */
    MutableDocument cloneAsMutable();

    /**
     * Clears all entries saved at this document.
     */
    void clear();
}
