/*
 * Holds the string keys shared by the storage client and the proxy server, which both implement
 * this interface so the names always match. A call document names its operation under the method
 * key and carries its arguments under the call keys. A reply carries any returned data under the
 * result key.
 */
package de.valnelio.yogsothothcommunication.aforgomonstorageproxy;

public interface Aforgomon {

    /* method names */
    public static final String KEY_METHOD = "method";
    public static final String METHOD_STORE = "store", METHOD_GET = "get", METHOD_CONTAINERS = "containers",
            METHOD_DELETE_BY_IDS = "deleteByIDs", METHOD_DELETE_BY_QUERY = "deleteByQuery",
            METHOD_QUERY = "query", METHOD_DELETE_CONTAINER = "deleteContainer";

    /* call keys */
    public static final String KEY_CALL_CONTAINER = "container", KEY_CALL_IDS = "ids", KEY_CALL_DOCUMENTS = "documents",
            KEY_CALL_QUERY = "query", KEY_CALL_SKIP = "skip", KEY_CALL_TAKE = "take";

    /* response keys */
    public static final String KEY_RESULT = "result";
}
