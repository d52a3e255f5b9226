package de.valnelio.azatothbasic.json.foreign;

/**
 * The JSONString interface allows a toJSONString() method so that a class can
 * change its behavior with JSONWriter and JSONStringer.
 * The toJSONString() method will be used instead of the default behavior of
 * using the Object's toString() method and quoting the result.
 */
public interface JSONString {
    /**
     * The toJSONString method allows a class to produce its own JSON
     * serialization.
     *
     * @return A strictly syntactically correct JSON text.
     */
    String toJSONString();
}
