/*
 * Holds key-value entries copied once at construction and answers lookups under the read lock
 * taken from DocumentBase's semaphore. A single key is looked up directly in the map. A key path
 * of two or more parts is walked step by step: Integer parts index into lists, and every other
 * step calls get on the document reached, so nested documents and lists are reached in one call.
 * No method of this class changes the map after a constructor fills it.
 */
package de.valnelio.azatothbasic.implementations.document;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.DocumentBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImmutableDocument extends DocumentBase implements Document {

    private static final long serialVersionUID = -5101805700722200569L;

    protected final String id;
    /**
     * Keys come from the copied document's getKeys, and values are stored exactly as its get
     * returned them.
     */
    private Map<String, Serializable> map;

    public ImmutableDocument() {
        this((String) null);
    }

    public ImmutableDocument(Document toCopy) {
        this(toCopy.getID(), toCopy);
    }

    public ImmutableDocument(String id) {
        this.id = id;
        this.map = new HashMap<String, Serializable>();
    }

    /**
     * Copies each entry once, so later changes to d do not reach this map, although the values are
     * the same objects d.get returned.
     */
    public ImmutableDocument(String id, Document d) {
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
            // The key is used as given, with no conversion to a String, so only a String key can
            // match an entry.
            if(key.length == 1)
                return this.map.containsKey(key[0]);
            // Walk over the object trees ourself, assuming that we encounter matching result objects
            Object next = this;
            // Example: has("sub", "foo") first calls this.get("sub"), then get("foo") on that
            // document; a missing step yields null, which is neither a List nor a Document, so the
            // walk returns false.
            for(int i = 0; i < key.length; i++) {
                if(key[i] instanceof Integer && next instanceof List<?>) {
                    next = ((List<?>) next).get((Integer) key[i]);
                } else if(next instanceof Document) {
                    next = ((Document) next).get(key[i]);
                } else {
                    return false;
                }
            }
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
                return this.map.get(key[0]);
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
    public String getID() {
        return this.id;
    }

    @Override
    public Set<String> getKeys() {
        // Returns the map's own key set, a live view rather than a copy.
        return this.map.keySet();
    }
}
