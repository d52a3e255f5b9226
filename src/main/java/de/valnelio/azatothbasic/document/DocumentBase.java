package de.valnelio.azatothbasic.document;

import de.valnelio.azatothbasic.concurrency.Semaphore;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.exceptions.enums.DocumentEntryExceptionType;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Base implementation of the typed getters of a document.
 * equals and hashCode read the entries under a {@link Semaphore} read lock.
 */
public abstract class DocumentBase implements Document
{
    /**
     * Serial version UID to ensure serialisation of objects
     * even if the class is changed in future.
     */
    private static final long serialVersionUID = -8624719268582906065L;

    /**
     * Not instantly created to save some space!
     */
    private transient Semaphore semaphore;

    /**
     * Clones this Document instance.
     * Thereby, attention must be paid here to the use of mutable documents.
     * If simply some entries of mutable documents are overwritten in the cloned document,
     * the original document will also change.
     *
     * @return copy of this Document
     */
    @Override
    public Document clone()
    {
        // The copy keeps this document's ID.
        return new SimpleDocument(getID(), this);
    }

    /**
     * Transforms this document to a JSON String, with long values shortened.
     *
     * @return a JSON state of this document
     * @see JSONConverter
     */
    @Override
    public String toString()
    {
        // Output goes through a shortened copy, so long values do not flood the JSON and this
        // document itself is left unchanged.
        return JSONConverter.getJSON(getWithShortenedStrings(this));
    }

    /**
     * Copies the document, cutting the string form of values that are no primitives,
     * documents or iterables down to 50 characters.
     *
     * @param source document to copy
     * @return the shortened copy
     */
    public static Document getWithShortenedStrings(Document source)
    {
        // The copy keeps the source ID. Iterables are passed through as they are, so their
        // elements are never shortened.
        SimpleDocument shortenedStringsDocument = new SimpleDocument(source.getID());
        for (String key : source.getKeys())
        {
            Serializable value = source.get(key);
            // A null value is kept as a null entry so the key set of the copy matches the source.
            if (value == null)
            {
                shortenedStringsDocument.put(key, null);
            }
            else if (ObjectToolkit.isPrimitive(value))
            {
                shortenedStringsDocument.put(key, value);
            }
            else if (value instanceof Document)
            {
                // Nested documents are shortened recursively and keep their own IDs.
                shortenedStringsDocument.put(key, getWithShortenedStrings((Document) value));
            }
            else if (value instanceof Iterable)
            {
                // TODO: Array, List, Set, ... should lead to recursions!
                shortenedStringsDocument.put(key, value);
            }
            else
            {
                String valueString = StringToolkit.toString(value);
                // A string form longer than 50 characters keeps its first 50 and gains " ...", so
                // 120 characters become 54.
                if (valueString.length() > 50)
                {
                    valueString = valueString.substring(0, 50) + " ...";
                }
                shortenedStringsDocument.put(key, valueString);
            }
        }
        return shortenedStringsDocument;
    }

    /**
     * A document is equal to another (if the other is not null) if both have the same set of keys and
     * every key (if exists in both documents) has an equal object in both documents.<br>
     * E.g. 0 equals 0 but 0 does not equal 0.0 even if 0 == 0.0 evaluates as true.
     *
     * @param other another document to test equality
     * @return true if other is equal
     */
    @Override
    public boolean equals(Document other)
    {
        try
        {
            // The lock is taken inside the try so the unlock in the finally block always pairs
            // with it, even on the early returns.
            this.getSemaphore().lockRead();
            if (other == null)
            {
                return false;
            }
            Set<String> keys = this.getKeys();
            if (!keys.equals(other.getKeys()))
            {
                return false;
            }
            // The key sets are already known to be equal, so looping over this document's keys
            // covers every key of the other as well.
            for (String key : keys)
            {
                Object o = this.get(key);
                if (!ObjectToolkit.equals(o, other.get(key)))
                {
                    return false;
                }
            }
            return true;
        }
        finally
        {
            this.getSemaphore().unlockRead();
        }
    }

    @Override
    public int hashCode()
    {
        try
        {
            this.getSemaphore().lockRead();
            int hash = 0;
            for (String key : getKeys())
            {
                Object o = this.get(key);
                if (o != null)
                {
                    // Summing key-value products makes the hash independent of iteration order,
                    // and int overflow simply wraps. Null values add nothing, so a null entry
                    // hashes like a missing one. For example, key "a" (hash 97) holding Integer 2
                    // (hash 2) adds 194.
                    hash += (key.hashCode() * o.hashCode());
                }
            }
            return hash;
        }
        finally
        {
            this.getSemaphore().unlockRead();
        }
    }

    /**
     * The document will search the given entry and converts it to an integer.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an integer
     * @throws DocumentEntryException the entry will be missing (entry not found) or it is no number (illegal entry)
     */
    @Override
    public int getInt(Serializable... key) throws DocumentEntryException
    {
        // A key mapped to null counts as not found here, unlike getString, which checks has()
        // first.
        Object o = this.get(key);
        if (o != null)
        {
            try
            {
                // The string form is parsed, so numeric text such as "42" is accepted as well as
                // stored numbers. Text such as "42.0" fails and is reported as an illegal entry.
                return Integer.parseInt(StringToolkit.toString(o));
            }
            catch (Exception e)
            {
                throw new DocumentEntryException("entry is no integer", this.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, key);
            }
        }
        else
        {
            throw new DocumentEntryException("entry not found", this.getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

    /**
     * The document will search the given entry and converts it to a double.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an double
     * @throws DocumentEntryException the entry will be missing (entry not found) or it is no number (illegal entry)
     */
    @Override
    public double getDouble(Serializable... key) throws DocumentEntryException
    {
        // Same rules as getInt. A null value counts as not found.
        Object o = this.get(key);
        if (o != null)
        {
            try
            {
                // Double.parseDouble also accepts forms such as "4.2e1", "NaN" and "Infinity".
                return Double.parseDouble(StringToolkit.toString(o));
            }
            catch (Exception e)
            {
                throw new DocumentEntryException("entry is no double", this.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, key);
            }
        }
        else
        {
            throw new DocumentEntryException("entry not found", this.getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

    /**
     * The document will search the given entry and converts it to a long.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an long
     * @throws DocumentEntryException the entry will be missing (entry not found) or it is no number (illegal entry)
     */
    @Override
    public long getLong(Serializable... key) throws DocumentEntryException
    {
        Object o = this.get(key);
        if (o != null)
        {
            try
            {
                // Long.parseLong rejects decimal text as well, so "3.5" becomes an illegal entry.
                return Long.parseLong(StringToolkit.toString(o));
            }
            catch (Exception e)
            {
                throw new DocumentEntryException("entry is no long", this.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, key);
            }
        }
        else
        {
            throw new DocumentEntryException("entry not found", this.getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

    /**
     * The document will search the given entry and converts it to a float.
     * If the entry is not a number or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an float
     * @throws DocumentEntryException the entry will be missing (entry not found) or it is no number (illegal entry)
     */
    @Override
    public float getFloat(Serializable... key) throws DocumentEntryException
    {
        Object o = this.get(key);
        if (o != null)
        {
            try
            {
                // Text with more precision than a float holds is rounded, not rejected.
                return Float.parseFloat(StringToolkit.toString(o));
            }
            catch (Exception e)
            {
                throw new DocumentEntryException("entry is no float", this.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, key);
            }
        }
        else
        {
            throw new DocumentEntryException("entry not found", this.getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

    /**
     * The document will search the given entry and converts it to a boolean.
     * If the entry doesn't exist an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an boolean
     * @throws DocumentEntryException the entry will be missing (entry not found) or it is no boolean (illegal entry)
     */
    @Override
    public boolean getBoolean(Serializable... key) throws DocumentEntryException
    {
        Object o = this.get(key);
        if (o != null)
        {
            try
            {
                // Boolean.parseBoolean never throws: only "true" in any letter case gives true,
                // and every other text gives false.
                return Boolean.parseBoolean(StringToolkit.toString(o));
            }
            catch (Exception e)
            {
                throw new DocumentEntryException("entry is no boolean", this.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, key);
            }
        }
        else
        {
            throw new DocumentEntryException("entry not found", this.getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

    /**
     * The document will search the given entry and converts it to a string.
     * If the entry is not set an exception will be raised.
     *
     * @param key identifier of the entry
     * @return string representation of the entry
     * @throws DocumentEntryException the entry will be missing (entry not found)
     */
    @Override
    public String getString(Serializable... key) throws DocumentEntryException
    {
        // Uses has() rather than a null check, so a key stored with null returns the string form
        // of null instead of throwing.
        if (this.has(key))
        {
            return StringToolkit.toString(this.get(key));
        }
        else
        {
            throw new DocumentEntryException("key not in document", getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

    /**
     * Tries to get an int and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param defaultValue will be returned if there is no int value saved at key in this document
     * @param key          identifier of the entry
     * @return int value of key if present, else the default value
     */
    @Override
    public int tryGetInt(int defaultValue, Serializable... key)
    {
        try
        {
            // Catching Exception turns any failure, whether the entry is missing or unparsable,
            // into the default value. The same holds for the other tryGet methods.
            return this.getInt(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Tries to get a double and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param defaultValue will be returned if there is no double value saved at key in this document
     * @param key          identifier of the entry
     * @return double value of key if present, else the default value
     */
    @Override
    public double tryGetDouble(double defaultValue, Serializable... key)
    {
        try
        {
            return this.getDouble(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Tries to get an long and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param defaultValue will be returned if there is no long value saved at key in this document
     * @param key          identifier of the entry
     * @return long value of key if present, else the default value
     */
    @Override
    public long tryGetLong(long defaultValue, Serializable... key)
    {
        try
        {
            return this.getLong(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Tries to get a float and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param defaultValue will be returned if there is no float value saved at key in this document
     * @param key          identifier of the entry
     * @return float value of key if present, else the default value
     */
    @Override
    public float tryGetFloat(float defaultValue, Serializable... key)
    {
        try
        {
            return this.getFloat(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Tries to get a boolean and returns the default value if it won't work.
     * This method will not throw an exception.
     *
     * @param defaultValue will be returned if there is no boolean value saved at key in this document
     * @param key          identifier of the entry
     * @return boolean value of key if present, else the default value
     */
    @Override
    public boolean tryGetBoolean(boolean defaultValue, Serializable... key)
    {
        try
        {
            return this.getBoolean(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * @param defaultValue will be returned if there is no string value saved at key in this document
     * @param key          identifier of the entry
     * @return string value of key if present, else the default value
     */
    @Override
    public String tryGetString(String defaultValue, Serializable... key)
    {
        // A key that is present with a null value yields the string form of null, not
        // defaultValue.
        if (this.has(key))
        {
            return StringToolkit.toString(this.get(key));
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * Tries to get an int array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return int value of key if present, else an empty array
     */
    @Override
    public int[] getIntArray(Serializable... key)
    {
        try
        {
            // Fast path: a stored int[] is returned as it is. Any other type fails the cast and
            // falls through to the conversion below.
            int[] stored = (int[]) this.get(key);
            return stored != null ? stored : new int[0];
        }
        catch (Exception e)
        {
            // The entry is read again here. A null entry gives an empty array, never null.
            Object o = this.get(key);
            if (o == null)
            {
                return new int[0];
            }
            if (o instanceof Iterable)
            {
                List<String> list = new ArrayList<>();
                for (Object element : (Iterable<?>) o)
                {
                    list.add(StringToolkit.toString(element));
                }
                int[] array = new int[list.size()];
                int index = 0;
                // Elements are converted through their string form. One unparsable element empties
                // the whole result, so ["1", "x", "3"] gives an empty array, never a partial one.
                for (String element : list) // TODO 0-Versions anlegen oder Integer verwenden statt int!
                {
                    try
                    {
                        array[index] = Integer.parseInt(StringToolkit.toString(element));
                        index++;
                    }
                    catch (Exception noBool)
                    {
                        return new int[0];
                    }
                }
                return array;
            }
            else
            {
                // A single value that is not iterable, such as one Integer, is not wrapped, and
                // the result is empty.
                return new int[0];
            }
        }
    }

    /**
     * Tries to get an double array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return double value of key if present, else an empty array
     */
    @Override
    public double[] getDoubleArray(Serializable... key)
    {
        try
        {
            // Same conversion rules as getIntArray, with decimal text accepted.
            double[] stored = (double[]) this.get(key);
            return stored != null ? stored : new double[0];
        }
        catch (Exception e)
        {
            Object o = this.get(key);
            if (o == null)
            {
                return new double[0];
            }
            if (o instanceof Iterable)
            {
                List<String> list = new ArrayList<>();
                for (Object element : (Iterable<?>) o)
                {
                    list.add(StringToolkit.toString(element));
                }
                double[] array = new double[list.size()];
                int index = 0;
                for (String element : list)
                {
                    try
                    {
                        array[index] = Double.parseDouble(StringToolkit.toString(element));
                        index++;
                    }
                    catch (Exception noBool)
                    {
                        return new double[0];
                    }
                }
                return array;
            }
            else
            {
                return new double[0];
            }
        }
    }

    /**
     * Tries to get an long array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return long value of key if present, else an empty array
     */
    @Override
    public long[] getLongArray(Serializable... key)
    {
        try
        {
            // Same conversion rules as getIntArray, widened to long.
            long[] stored = (long[]) this.get(key);
            return stored != null ? stored : new long[0];
        }
        catch (Exception e)
        {
            Object o = this.get(key);
            if (o == null)
            {
                return new long[0];
            }
            if (o instanceof Iterable)
            {
                List<String> list = new ArrayList<>();
                for (Object element : (Iterable<?>) o)
                {
                    list.add(StringToolkit.toString(element));
                }
                long[] array = new long[list.size()];
                int index = 0;
                for (String element : list)
                {
                    try
                    {
                        array[index] = Long.parseLong(StringToolkit.toString(element));
                        index++;
                    }
                    catch (Exception noBool)
                    {
                        return new long[0];
                    }
                }
                return array;
            }
            else
            {
                return new long[0];
            }
        }
    }

    /**
     * Tries to get an float array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return float value of key if present, else an empty array
     */
    @Override
    public float[] getFloatArray(Serializable... key)
    {
        try
        {
            // Same conversion rules as getIntArray, with decimal text accepted.
            float[] stored = (float[]) this.get(key);
            return stored != null ? stored : new float[0];
        }
        catch (Exception e)
        {
            Object o = this.get(key);
            if (o == null)
            {
                return new float[0];
            }
            if (o instanceof Iterable)
            {
                List<String> list = new ArrayList<>();
                for (Object element : (Iterable<?>) o)
                {
                    list.add(StringToolkit.toString(element));
                }
                float[] array = new float[list.size()];
                int index = 0;
                for (String element : list)
                {
                    try
                    {
                        array[index] = Float.parseFloat(StringToolkit.toString(element));
                        index++;
                    }
                    catch (Exception noBool)
                    {
                        return new float[0];
                    }
                }
                return array;
            }
            else
            {
                return new float[0];
            }
        }
    }

    /**
     * Tries to get an boolean array and returns an empty array if it won't work.
     *
     * @param key identifier of the entry
     * @return boolean value of key if present, else an empty array
     */
    @Override
    public boolean[] getBooleanArray(Serializable... key)
    {
        try
        {
            // Same fast path and null handling as getIntArray.
            boolean[] stored = (boolean[]) this.get(key);
            return stored != null ? stored : new boolean[0];
        }
        catch (Exception e)
        {
            Object o = this.get(key);
            if (o == null)
            {
                return new boolean[0];
            }
            if (o instanceof Iterable)
            {
                List<String> list = new ArrayList<>();
                for (Object element : (Iterable<?>) o)
                {
                    list.add(StringToolkit.toString(element));
                }
                boolean[] array = new boolean[list.size()];
                int index = 0;
                for (String element : list)
                {
                    try
                    {
                        // parseBoolean does not throw, so unknown texts become false rather than
                        // emptying the result: ["true", "yes"] gives [true, false].
                        array[index] = Boolean.parseBoolean(StringToolkit.toString(element));
                        index++;
                    }
                    catch (Exception noBool)
                    {
                        return new boolean[0];
                    }
                }
                return array;
            }
            else
            {
                return new boolean[0];
            }
        }
    }

    /**
     * Gets the value saved at key and tries to return it as a string list.<br>
     * This is done by checking if the value is iterable, if so then every single element is converted toString.
     * If the value is nor iterable then the value is converted toString and returned as a one entry list.
     * If no value exists at key, then an empty String list is returned
     * (it will not return null).
     *
     * @param key identifier of the entry
     * @return String representation of value
     */
    @Override
    public List<String> getStringList(Serializable... key)
    {
        Object o = this.get(key);
        if (o == null)
        {
            return new ArrayList<>();
        }
        else if (o instanceof Iterable)
        {
            // Each element adds exactly one entry, so order and count follow the iterable.
            List<String> list = new ArrayList<>();
            for (Object element : (Iterable<?>) o)
            {
                list.add(StringToolkit.toString(element));
            }
            return list;
        }
        else
        {
            // A value that is not iterable becomes a one-element list of its string form.
            return ListToolkit.convertToList(new String[]{StringToolkit.toString(o)});
        }
    }

    /**
     * The document will search the given entry and converts it to a document.
     * If the entry is not a document or don't exists an exception will be raised.
     *
     * @param key identifier of the entry
     * @return the entry as an document
     * @throws DocumentEntryException the entry will be missing (entry not found) or it is no document (illegal entry)
     */
    @Override
    public MutableDocument getDocument(Serializable... key) throws DocumentEntryException
    {
        Object o = this.get(key);
        if (o != null)
        {
            try
            {
                // The cast throws ClassCastException for any other type, and that becomes an
                // illegal-entry error. A Document that is not a MutableDocument fails here too.
                return (MutableDocument) o;
            }
            catch (Exception e)
            {
                throw new DocumentEntryException("entry is no document", this.getID(), DocumentEntryExceptionType.ILLEGAL_ENTRY, key);
            }
        }
        else
        {
            throw new DocumentEntryException("entry not found", this.getID(), DocumentEntryExceptionType.ENTRY_NOT_SET, key);
        }
    }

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
    @Override
    public List<MutableDocument> getDocumentList(Serializable... key)
    {
        Object o = this.get(key);
        if (o == null)
        {
            // Never returns null. Missing values and values that are not documents give a fresh
            // empty list.
            return new ArrayList<>();
        }
        else if (o instanceof Iterable)
        {
            List<MutableDocument> list = new ArrayList<>();
            for (Object element : (Iterable<?>) o)
            {
                // Elements that are not MutableDocument, including plain Document instances, are
                // dropped, so [docA, "x", docB] gives two entries.
                if (element instanceof MutableDocument)
                {
                    list.add((MutableDocument) element);
                }
            }
            return list;
        }
        else if (o instanceof MutableDocument)
        {
            return ListToolkit.convertToList(new MutableDocument[]{(MutableDocument) o});
        }
        else
        {
            return new ArrayList<>();
        }

    }

    /**
     * Tries to get a document and returns the default value if it won't work.
     *
     * @param defaultValue will be returned if there is no document value saved at key in this document
     * @param key          identifier of the entry
     * @return document value of key if present, else the default value
     */
    @Override
    public MutableDocument tryGetDocument(MutableDocument defaultValue, Serializable... key)
    {
        try
        {
            // Both a missing entry and one that is not a MutableDocument give defaultValue.
            return this.getDocument(key);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Checks if this document is empty (non-filled).
     *
     * @return true if this document is empty
     */
    @Override
    public boolean isEmpty()
    {
        // Emptiness follows the key set, so any listed key, even one holding null, makes the
        // document non-empty.
        return this.getKeys().isEmpty();
    }

    /**
     * Synchronized so that concurrent first calls share one semaphore. The field is transient, so
     * after deserialization it is null and gets recreated here.
     */
    protected synchronized Semaphore getSemaphore()
    {
        if (this.semaphore == null)
        {
            this.semaphore = new Semaphore();
        }
        return this.semaphore;
    }
}
