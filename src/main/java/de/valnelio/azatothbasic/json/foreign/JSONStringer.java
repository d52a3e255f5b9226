package de.valnelio.azatothbasic.json.foreign;

import java.io.StringWriter;

import org.json.JSONWriter;

/**
 * JSONStringer provides a convenient facility for building JSON strings.
 */
public class JSONStringer extends JSONWriter {
    /**
     * Make a fresh JSONStringer. It can be used to build one JSON text.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
     * Return the JSON text. This method is used to obtain the product of the
     * JSONStringer instance. It will return <code>null</code> if there was a
     * problem in the construction of the JSON text (such as the calls to
     * array were not properly balanced with calls to endArray).
     *
     * @return The JSON text.
     */
    @Override
    public String toString() {
        // Only mode 'd' returns the written text; in any other mode, such as after unbalanced
        // array and endArray calls, the result is null.
        return mode == 'd' ? writer.toString() : null;
    }
}
