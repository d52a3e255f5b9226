/*
 * Keeps a document in memory and mirrors it to a JSON file. The constructor loads the file into a
 * SimpleDocument, or starts empty and creates the file. Reads pass straight to that nested
 * document, and every put, remove and clear writes the whole document back through save. All
 * access except getID is synchronized on this instance, so each change and its write complete
 * before another call runs.
 */
package de.valnelio.azatothbasic.implementations.document;

import de.valnelio.azatothbasic.document.DocumentBase;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.FileToolkit;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Set;

public class Persistence extends DocumentBase implements MutableDocument {

    private static final Logger log = LoggerFactory.getLogger(Persistence.class);

    private static final long serialVersionUID = 1381859023523631518L;

    /**
     * File read once at construction and written again by every save.
     */
    private File target;
    private MutableDocument nested;

    public Persistence(File target) {
        this.target = target;
        this.nested = null;
        // Any failure to read or parse is logged and thrown, so the existing file is left untouched.
        // A missing file falls through to an empty document that then creates the file.
        try {
            if(target.exists()) {
                String json = FileToolkit.readFile(target);
                this.nested = new SimpleDocument(JSONConverter.getDocument(json));
            }
        } catch (Exception e) {
            log.warn("Could not read initial document setup from {}.", target, e);
            throw new IllegalStateException("Could not read initial document setup from " + target, e);
        }
        if(this.nested == null) {
            this.nested = new SimpleDocument();
            // Writes the empty document at once, creating the file.
            save();
        }
    }

    /**
     * Converts the full nested document to JSON and writes it to target; an IOException is only
     * logged, so the in-memory change is kept even when writing fails.
     */
    private synchronized void save() {
        String json = JSONConverter.getJSON(this.nested);
        try {
            FileToolkit.writeStringToFile(this.target, json, false);
        } catch (IOException e) {
            log.warn("Could not persist to {}.", this.target, e);
        }
    }

    @Override
    public synchronized boolean has(Serializable... key) {
        return this.nested.has(key);
    }

    @Override
    public synchronized Serializable get(Serializable... key) {
        return this.nested.get(key);
    }

    @Override
    public synchronized Set<String> getKeys() {
        return this.nested.getKeys();
    }

    @Override
    public String getID() {
        // Always null, whatever ID the loaded document had.
        return null;
    }

    @Override
    public synchronized void remove(String key) {
        this.nested.remove(key);
        save();
    }

    @Override
    public synchronized void put(String key, Serializable value) {
        this.nested.put(key, value);
        save();
    }

    @Override
    public synchronized MutableDocument cloneAsMutable() {
        // The clone is a separate SimpleDocument, so changes made to it are never written to the
        // file.
        return this.nested.cloneAsMutable();
    }

    @Override
    public synchronized void clear() {
        this.nested.clear();
        save();
    }
}
