package de.valnelio.yogsothothcommunication.request.http.encrypted;

import de.valnelio.azatothbasic.document.CustomDocument;
import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.DocumentEntryException;
import de.valnelio.azatothbasic.toolkit.ByteToolkit;
import de.valnelio.azatothbasic.toolkit.DocumentToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A document representing a request, automatically converting a {@link Request} into a document
 * storing the data found in the request.
 */
public class RequestDocument extends CustomDocument {

    private static final long serialVersionUID = 8688207323945422742L;
    private static final String KEY_ACTION = "action";
    private static final String KEY_ENDPOINT = "endpoint";
    private static final String KEY_PARAMETER_PREFIX = "parameter_";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_CLIENT_PUBLIC_KEY = "client_public_key";

    /** Creates a new {@link RequestDocument} based on a given {@link Request} */
    public RequestDocument(Request request) {
        put(KEY_ACTION, StringToolkit.toString(request.getAction()));
        List<String> endpoint = request.getEndpoint();
        put(KEY_ENDPOINT, (Serializable) endpoint);
        put(KEY_PAYLOAD, request.getPayload());

        Map<String, List<String>> parameters = request.getParameters();
        for (String key : parameters.keySet()) {
            put(KEY_PARAMETER_PREFIX + key, new ArrayList<>(parameters.get(key)));
        }
    }

    public RequestDocument(Document nested) {
        super(nested);
    }

    /**
     * Returns a {@link Request} object that was stored in this {@link RequestDocument}. Should be
     * used when a {@link RequestDocument} was reconstructed from a received document.
     */
    public Request getRequest() throws IllegalStateException {
        RequestAction action;
        try {
            action = RequestAction.valueOf(getString(KEY_ACTION));
        } catch (DocumentEntryException e) {
            throw new IllegalStateException("No valid action at " + KEY_ACTION, e);
        }

        List<String> endpoint = getStringList(KEY_ENDPOINT);
        Document payload = tryGetDocument(DocumentToolkit.NULL, KEY_PAYLOAD);
        Request request = new Request(action, endpoint, payload);
        for (String key : getKeys()) {
            if (key.startsWith(KEY_PARAMETER_PREFIX)) {
                String paramKey = key.substring(KEY_PARAMETER_PREFIX.length());
                for (String parameter : getStringList(key)) {
                    request.addParameter(paramKey, parameter);
                }
            }
        }
        return request;
    }

    /** Adds a public key of the client using this class to this document. */
    public void putClientPublicKey(byte[] publicKey) {
        put(KEY_CLIENT_PUBLIC_KEY, ByteToolkit.encode(publicKey));
    }

    /** Gets the client public key from this document. */
    public byte[] getClientPublicKey() {
        String content = tryGetString(null, KEY_CLIENT_PUBLIC_KEY);
        if (content == null) return null;
        else return ByteToolkit.tryDecode(null, content);
    }
}
