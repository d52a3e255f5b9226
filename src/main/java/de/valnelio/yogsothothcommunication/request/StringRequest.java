/*
 * Text form of a request: verb, endpoint segments, parameters, appendixes and a payload kept as a
 * string with its content type. It is built either directly or from a Request. In the second case
 * the document payload becomes single-line JSON tagged application/json, and the source Request
 * stays reachable through getAttachedRequest. Unlike Request, it does no path parsing and does not
 * strip empty segments.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.yogsothothcommunication.request.appendixes.Appendix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a call to a service. Can take a endpoint (hierarchy), a payload (string with its type), parameters and appendixes.
 */
public class StringRequest {

    private RequestAction action;

    private List<String> endpoint;

    private Map<String, List<String>> parameters;

    private String payload;

    /**
     * Content type of the payload. The Request-based constructor sets application/json.
     */
    private String payloadType;

    private List<Appendix> appendixes;

    private boolean mightTakeLonger;

    /**
     * The Request this one was made from, or one set later with attachRequest; otherwise null.
     */
    private Request attached;

    public StringRequest(Request source) {
        // The endpoint here is the read-only view from getEndpoint, so this object's endpoint list
        // cannot be modified. The payload check in the delegated constructor passes because the
        // source already enforced the same rule for its verb.
        this(source.getAction(), source.getEndpoint(), extractPayload(source), "application/json");
        // copy into modifiable lists so addParameter keeps working
        for (Map.Entry<String, List<String>> entry : source.getParameters().entrySet()) {
            this.parameters.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
        }
        this.mightTakeLonger = source.mightTakeLonger();
        this.attached = source;
        // Appendixes are the source's own list, so addAppendix here also adds to the source
        // request.
        this.appendixes = source.getAppendixes();
    }


    /**
     * The endpoint list is stored as given, without copying or removing empty segments. A payload
     * with GET or DELETE throws IllegalArgumentException.
     */
    public StringRequest(RequestAction action, List<String> endpoint, String payload, String payloadType)
    {
        this.action = action;

        if (endpoint == null) {
            throw new IllegalArgumentException("The endpoint must not be null.");
        }
        this.endpoint = endpoint;

        if (!action.allowsPayload() && payload != null) {
            throw new IllegalArgumentException("The verb " + action + " does not allow a payload.");
        }
        this.payload = payload;
        this.payloadType = payloadType;
        this.parameters = new HashMap<>();
        this.appendixes = new ArrayList<>();
    }

    public RequestAction getAction() { return this.action; }

    public List<String> getEndpoint() {   return Collections.unmodifiableList(this.endpoint);  }

    /**
     * Behaves like Request.getParameters: new values under existing names show through, but new
     * names do not.
     */
    public Map<String, List<String>> getParameters() {
        Map<String, List<String>> map = new HashMap<>();
        for(String key : this.parameters.keySet())
        {
            map.put(key, Collections.unmodifiableList(this.parameters.get(key)));
        }
        return Collections.unmodifiableMap(map);
    }

    public String getPayload() {  return this.payload; }

    public String getPayloadType() {   return this.payloadType; }

    public void addParameter(String parameter, Object value) {
        if (StringToolkit.hasContent(parameter)) {
            if (!this.parameters.containsKey(parameter))
                this.parameters.put(parameter, new ArrayList<String>());
            this.parameters.get(parameter).add(StringToolkit.toString(value));
        }
    }



    public boolean mightTakeLonger() {  return this.mightTakeLonger;    }

    public void setMightTakeLonger(boolean value)   {   this.mightTakeLonger = value;   }

    public void addAppendix(Appendix appendix)  {   if (appendix != null) this.appendixes.add(appendix); }

    public List<Appendix> getAppendixes()   {   return this.appendixes; }

    @Override
    public String toString()
    {
        String result = "[" ;
        result += this.action;
        result += " ";
        result += ListToolkit.convertToString(this.endpoint, "/");

        if (!this.parameters.isEmpty())
        {
            int count = 0;
            for (String key : this.parameters.keySet()) {
                count += this.parameters.get(key).size();
            }
            result += " with ";
            result += count;
            result += " parameters";
        }

        if (!this.appendixes.isEmpty())
            result += " (" + this.appendixes.size() + " appendixes)";

        if (this.payload != null)
        {
            result += " Payload: ";
            result += this.payload;
        }
        result += "]";
        return result;
    }

    public void attachRequest(Request attached)   {   this.attached = attached;   }

    public Request getAttachedRequest()    {   return this.attached;   }

    /**
     * Returns null when the source has no document. Otherwise the JSON text has its line breaks
     * removed, so the payload is a single line.
     */
    private static String extractPayload(Request source)
    {
        Document sourceDocument = source.getPayload();
        if (sourceDocument == null)
            return null;

        String json = JSONConverter.getJSON(sourceDocument, true);
        return json.replace("\n", "");
    }
}
