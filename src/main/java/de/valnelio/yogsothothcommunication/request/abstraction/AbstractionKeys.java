package de.valnelio.yogsothothcommunication.request.abstraction;

/**
 * Holds the document keys used by the interface abstraction.
 */
public final class AbstractionKeys {

    /**
     * Key of the array of calls for multicalls.
     */
    public static final String KEY_MULTICALL_ARRAY = "calls";
    /**
     * The name of the remote method to call.
     */
    public static final String KEY_METHOD = "method";
    /**
     * The name of the list of all serialized parameters.
     */
    public static final String KEY_SERIALIZED_PARAMETERS = "serializedParameters";
    /**
     * The name of the list of all explicitly encoded parameters.
     */
    public static final String KEY_EXPLICIT_PARAMETERS = "explicitParameters";

    /**
     * Key of the flag that requests a JSON response.
     */
    public static final String KEY_FORCE_JSON_RESPONSE = "jsonResponse";
    /**
     * Key of the flag that requests a serialized response.
     */
    public static final String KEY_FORCE_SERIALIZED_RESPONSE = "serializedResponse";

    /**
     * The name of the serialized return.
     */
    public static final String KEY_RESPONSE_SERIALIZED_RETURN = "serializedReturn";
    /**
     * The name of the explicit return.
     */
    public static final String KEY_RESPONSE_EXPLICIT_RETURN = "explicitReturn";
    /**
     * The name of the serialized exception.
     */
    public static final String KEY_RESPONSE_SERIALIZED_EXCEPTION = "serializedException";
    /**
     * The name of the explicit exception message.
     */
    public static final String KEY_RESPONSE_EXPLICIT_EXCEPTION_MESSAGE = "exceptionMessage";
    /**
     * The name of the explicit exception type.
     */
    public static final String KEY_RESPONSE_EXPLICIT_EXCEPTION_TYPE = "exceptionType";
    /**
     * The name of the explicit exception stack trace.
     */
    public static final String KEY_RESPONSE_EXPLICIT_EXCEPTION_TRACE = "exceptionTrace";
    /**
     * Key of the array of responses for multicalls.
     */
    public static final String KEY_RESPONSE_MULTICALL_ARRAY = "responses";
}
