package de.valnelio.yogsothothcommunication.request;

/**
 * A set of different request verbs (GET, PUT, POST, DELETE)
 */
public enum RequestAction {

    /**
     * The Request and StringRequest constructors check this flag before accepting a payload.
     */
    GET(false),

    PUT(true),

    POST(true),

    DELETE(false);

    private boolean allowsPayload;

    RequestAction(boolean allowsPayload)
    {
        this.allowsPayload = allowsPayload;
    }

    public boolean allowsPayload()   {   return this.allowsPayload; }


}
