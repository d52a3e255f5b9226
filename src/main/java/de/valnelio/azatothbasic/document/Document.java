package de.valnelio.azatothbasic.document;

import de.valnelio.azatothbasic.exceptions.DocumentEntryException;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Representation of a custom document.
 * A document saves entries (strings, numbers, other documents ...) under key.
 * A document should have an id, it does not need to be unique.
 */
public interface Document extends Serializable
{
    /**
     * Document should have an id.
     * This id does not need to be unique and can be null.
     *
     * @return the document's id
     */
    String getID();

    /**
     * Creates a clone of this document.
     *
     * @return clone of this document
     */
    Document clone();

    /**
     * A document is equal to another (if the other is not null) if both have the same set of keys
     * and every key (if exists in both documents) has an equal object in both documents.<br>
     * E.g. 0 equals 0 but 0 does not equal 0.0 even if 0 == 0.0 evaluates as true.
     *
     * @param other another document to test equality
     * @return true if other is equal
     */
    boolean equals(Document other);

    /**
     * The document will search the given entry and converts it to an integer.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an integer
     * @throws DocumentEntryException the entry will be missing (entry not found)
     *                                or it is no number (illegal entry)
     */
    int getInt(Serializable... key) throws DocumentEntryException;

    /**
     * The document will search the given entry and converts it to a double.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an double
     * @throws DocumentEntryException the entry will be missing (entry not found)
     *                                or it is no number (illegal entry)
     */
    double getDouble(Serializable... key) throws DocumentEntryException;

    /**
     * The document will search the given entry and converts it to a long.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an long
     * @throws DocumentEntryException the entry will be missing (entry not found)
     *                                or it is no number (illegal entry)
     */
    long getLong(Serializable... key) throws DocumentEntryException;

    /**
     * The document will search the given entry and converts it to a float.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an float
     * @throws DocumentEntryException the entry will be missing (entry not found)
     *                                or it is no number (illegal entry)
     */
    float getFloat(Serializable... key) throws DocumentEntryException;

    /**
     * The document will search the given entry and converts it to a boolean.
     * If the entry doesn't exist an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an boolean
     * @throws DocumentEntryException the entry will be missing (entry not found)
     *                                or it is no boolean (illegal entry)
     */
    boolean getBoolean(Serializable... key) throws DocumentEntryException;

    /**
     * The document will search the given entry and converts it to a document.
     * If the entry is not a document or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an document
     * @throws DocumentEntryException the entry will be missing (entry not found)
     *                                or it is no document (illegal entry)
     */
    MutableDocument getDocument(Serializable... key) throws DocumentEntryException;

    /**
     * The document will search the given entry and converts it to a string.
     * If the entry is not set an exception will be raised.
     *
     * @param key identifier of the entry
     * @return string representation of the entry
     * @throws DocumentEntryException the entry will be missing (entry not found)
     */
    String getString(Serializable... key) throws DocumentEntryException;

    /**
     * Tries to get an int and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param onFailValue will be returned if there is no int value saved at key in this document
     * @param key         identifier of the entry
     * @return int value of key if present, else the default value
     */
    int tryGetInt(int onFailValue, Serializable... key);

    /**
     * Tries to get a double and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param onFailValue will be returned if there is no double value saved at key in this document
     * @param key         identifier of the entry
     * @return double value of key if present, else the default value
     */
    double tryGetDouble(double onFailValue, Serializable... key);

    /**
     * Tries to get an long and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param onFailValue will be returned if there is no long value saved at key in this document
     * @param key         identifier of the entry
     * @return long value of key if present, else the default value
     */
    long tryGetLong(long onFailValue, Serializable... key);

    /**
     * Tries to get a float and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param onFailValue will be returned if there is no float value saved at key in this document
     * @param key         identifier of the entry
     * @return float value of key if present, else the default value
     */
    float tryGetFloat(float onFailValue, Serializable... key);

    /**
     * Tries to get a boolean and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param onFailValue will be returned if there is no boolean value saved at key in this document
     * @param key         identifier of the entry
     * @return boolean value of key if present, else the default value
     */
    boolean tryGetBoolean(boolean onFailValue, Serializable... key);

    /**
     * Tries to get a document and returns the default value if it won't work.
     *
     * @param onFailValue will be returned if there is no document value saved at key in this document
     * @param key         identifier of the entry
     * @return document value of key if present, else the default value
     */
    MutableDocument tryGetDocument(MutableDocument onFailValue, Serializable... key);

    /**
     * Returns the string representation of the entry or the default value if the key is not set.
     *
     * @param onFailValue will be returned if there is no value saved at key in this document
     * @param key         identifier of the entry
     * @return string value of key if present, else the default value
     */
    String tryGetString(String onFailValue, Serializable... key);

    /**
     * Tries to get an int array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return int value of key if present, else an empty array
     */
    int[] getIntArray(Serializable... key);

    /**
     * Tries to get an double array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return double value of key if present, else an empty array
     */
    double[] getDoubleArray(Serializable... key);

    /**
     * Tries to get an long array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return long value of key if present, else an empty array
     */
    long[] getLongArray(Serializable... key);

    /**
     * Tries to get an float array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return float value of key if present, else an empty array
     */
    float[] getFloatArray(Serializable... key);

    /**
     * Tries to get an boolean array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return boolean value of key if present, else an empty array
     */
    boolean[] getBooleanArray(Serializable... key);

    /**
     * Gets the value saved at key and tries to return it as a string list.<br>
     * If the value is iterable, then every single element is converted toString.<br>
     * If the value is nor iterable then the value is converted toString and returned as a one entry list.<br>
     * If no value exists at key, then an empty String list is returned (it will not return null).
     *
     * @param key identifier of the entry
     * @return String representation of value
     */
    List<String> getStringList(Serializable... key);

    /**
     * Gets the value saved at key and tries to return it as a document list
     * if it is iterable only document instances are inserted into the resulting list.
     * If the value at key is not iterable a new one entry list containing the value is returned.
     * If the value at key is not a document an empty list is returned.
     * But if no value is saved at key then an empty list is returned.
     * (This method will never return null.)
     *
     * @param key identifier of the entry
     * @return the value converted to a document list
     */
    List<MutableDocument> getDocumentList(Serializable... key);

    /**
     * Returns the key set of this document.
     * A key represents a value of this document.
     *
     * @return the value keys of this document
     */
    Set<String> getKeys();

    /**
     * Checks if the document has this key.
     *
     * @param key identifier of the entry
     * @return true if the key exists
     */
    boolean has(Serializable... key);

    /**
     * Gets the raw object stored in this document saved at key.
     * if no value present here null will be returned.
     *
     * @param key identifier of the entry
     * @return the value (raw object) saved here at key
     */
    Serializable get(Serializable... key);

    /**
     * Checks if this document is empty (non-filled).
     *
     * @return true if this document is empty
     */
    boolean isEmpty();
}
