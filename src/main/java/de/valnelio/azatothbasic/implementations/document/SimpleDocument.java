/*
 * Stores key-value entries in a HashMap guarded by the read-write semaphore from DocumentBase:
 * lookups take the read lock, while put, remove and clear take the write lock. A single key goes
 * through getKeyString before the map lookup, so a non-String key such as an Integer can still
 * address an entry. A longer key path is walked across nested documents and lists, and each nested
 * document applies its own lock and lookup. Copies made by the constructors and by cloneAsMutable
 * are shallow.
 */
package de.valnelio.azatothbasic.implementations.document;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentBase;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default {@link de.valnelio.azatothbasic.document.MutableDocument} implementation
 * which is simply a mutable extension of a map structure.
 *
 */
public class SimpleDocument extends DocumentBase implements MutableDocument {

    private static final long serialVersionUID = -5101805700722200569L;

    protected final String id;
    /**
     * Values are held by reference, so nested documents and lists stored here stay shared with
     * whoever put them.
     */
    private Map<String, Serializable> map;

    public SimpleDocument() {
        this((String) null);
    }

    public SimpleDocument(Document toCopy) {
        this(toCopy.getID(), toCopy);
    }

    public SimpleDocument(String id) {
        this.id = id;
        this.map = new HashMap<String, Serializable>();
    }

    /**
     * Copies the entries of d one key at a time through d.get, so a copy of a SimpleDocument
     * shares its values with the source.
     */
    public SimpleDocument(String id, Document d) {
        if(d == null)
            throw new NullPointerException("Cannot copy null document");
        this.id = id;
        this.map = new HashMap<String, Serializable>();
        for(String k : d.getKeys())
            this.map.put(k, d.get(k));
    }

    @Override
    public boolean has(Serializable... key) {
        try {
            getSemaphore().lockRead();
            if(key.length == 0)
                return false;
            if(key.length == 1) {
                // shortcut
                String keyString = getKeyString(key[0]);
                return this.map.containsKey(keyString);
            }
            // Walk over the object trees ourself, assuming that we encounter matching result objects
            Object next = this;
            // Example: get("list", 1, "foo") on a document whose "list" holds [a, b] calls
            // this.get("list"), then list.get(1) gives b, then b.get("foo"). An Integer part that
            // meets a Document is passed to that document's get instead of indexing.
            for(int i = 0; i < key.length; i++) {
                if(key[i] instanceof Integer && next instanceof List<?>) {
                    next = ((List<?>) next).get((Integer) key[i]);
                } else if(next instanceof Document) {
                    next = ((Document) next).get(key[i]);
                } else {
                    return false;
                }
            }
            // A path that ends at a stored null counts as absent, the same as a missing key.
            return next != null;
        } finally {
            getSemaphore().unlockRead();
        }
    }

    @Override
    public Serializable get(Serializable... key) {
        try {
            getSemaphore().lockRead();
            if(key.length == 0)
                return null;
            if(key.length == 1)
                return this.map.get(getKeyString(key[0]));
            // Walk over the object trees ourself, assuming that we encounter matching result objects
            Serializable next = this;
            for(int i = 0; i < key.length; i++) {
                if(key[i] instanceof Integer && next instanceof List<?>) {
                    next = ((List<Serializable>) next).get((Integer) key[i]);
                } else if(next instanceof Document) {
                    next = ((Document) next).get(key[i]);
                } else {
                    return null;
                }
            }
            return next;
        } finally {
            getSemaphore().unlockRead();
        }
    }

    @Override
    public void remove(String key) {
        try {
            getSemaphore().lockWrite();
            this.map.remove(key);
        } finally {
            getSemaphore().unlockWrite();
        }
    }

    @Override
    public void put(String key, Serializable value) {
        try {
            getSemaphore().lockWrite();
            this.map.put(key, value);
        } finally {
            getSemaphore().unlockWrite();
        }
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public Set<String> getKeys() {
        // Returns the map's own key set, a live view rather than a copy.
        return this.map.keySet();
    }

    @Override
    public MutableDocument cloneAsMutable() {
        // A document with an ID gets a fresh random ID for the copy, while one without an ID stays
        // without; the entries are copied shallowly.
        return new SimpleDocument((getID() == null ? null : StringToolkit.generateRandomID()), this);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if(other == null)
            return false;
        // Any Document, not only a SimpleDocument, can compare equal; the comparison itself is
        // left to DocumentBase.
        if(other instanceof Document)
            return super.equals((Document) other);
        return false;
    }

    @Override
    public void clear() {
        try {
            getSemaphore().lockWrite();
            this.map.clear();
        } finally {
            getSemaphore().unlockWrite();
        }
    }

    /**
     * Strings pass unchanged; any other key, null included, goes to StringToolkit.toString.
     */
    private String getKeyString(Serializable key) {
        return key instanceof String ? (String) key : StringToolkit.toString(key);
    }
}
