package de.valnelio.azatothbasic.document;

import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.io.Serializable;
import java.util.Set;

/**
 * A document that has custom fields not saved in a normal document.
 * This class is just like a normal document, but you have the possibility to add your own properties to this class.
 * This can be useful if you want to combine document properties with normal java properties.
 */
public abstract class CustomDocument extends DocumentBase implements MutableDocument
{

    private static final long serialVersionUID = -6777075649641256058L;

    private MutableDocument nested;

    protected CustomDocument(String id)
    {
        this.nested = new SimpleDocument(id);
    }

    protected CustomDocument()
    {
        this((String) null);
    }

    /**
     * Unwraps nested custom documents so this one delegates straight to the innermost store.
     * Wrapping another CustomDocument therefore shares its entries rather than copying them.
     */
    protected CustomDocument(Document nested)
    {
        while (nested instanceof CustomDocument)
        {
            nested = ((CustomDocument) nested).nested;
        }

        // A document that is not mutable gets a SimpleDocument, so put, remove and clear always
        // have a mutable target.
        if (!(nested instanceof MutableDocument))
        {
            nested = new SimpleDocument(nested);
        }

        this.nested = (MutableDocument) nested;
    }

    @Override
    public boolean has(Serializable... key)
    {
        return this.nested.has(key);
    }

    @Override
    public Serializable get(Serializable... key)
    {
        return this.nested.get(key);
    }

    @Override
    public Set<String> getKeys()
    {
        return this.nested.getKeys();
    }

    @Override
    public String getID()
    {
        return this.nested.getID();
    }

    @Override
    public void remove(String key)
    {
        this.nested.remove(key);
    }

    @Override
    public void put(String key, Serializable value)
    {
        this.nested.put(key, value);
    }

    @Override
    public MutableDocument cloneAsMutable()
    {
        // The clone comes from the nested store only, so the subclass's own Java fields are not
        // carried over.
        return this.nested.cloneAsMutable();
    }

    @Override
    public void clear()
    {
        this.nested.clear();
    }
}
