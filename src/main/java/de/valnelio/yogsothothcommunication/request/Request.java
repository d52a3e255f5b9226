/*
 * Models one call to a service: a verb, an endpoint as a list of path segments, multi-valued
 * string parameters, an optional document payload, appendixes, a long-running hint and an optional
 * sender and receiver. Every constructor ends in the list-based one, which strips empty segments
 * and rejects a payload on verbs that do not allow one. The single-string constructors also split
 * a path such as "a/b?x=1" into segments and query parameters. Services read the parts through
 * getters, and copyWithNewEndpoint lets a router pass the same call on with a shorter path.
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
 * Describes a call to a service. Can take a endpoint (hierarchy), a payload (json document), parameters and appendixes.
 */
public class Request {

    public static final RequestAction GET = RequestAction.GET;

    public static final RequestAction POST = RequestAction.POST;

    public static final RequestAction PUT = RequestAction.PUT;

    public static final RequestAction DELETE = RequestAction.DELETE;

    private RequestAction action;

    private List<String> endpoint;

    /**
     * Maps each parameter name to all values given for it, in the order they were added. A name
     * may repeat, so p1=50&p1=hello gives p1 -> [50, hello].
     */
    private Map<String, List<String>> parameters;

    private Document payload;

    private List<Appendix> appendixes;

    /**
     * Hint that processing may take long. It is false unless setMightTakeLonger is called, and
     * copyWithNewEndpoint carries it over.
     */
    private boolean mightTakeLonger;

    private Player sender;

    private Player receiver;

    /**
     * Takes varargs segments and uses GET, so new Request("a", "b") gives endpoint [a, b] and no
     * payload.
     */
    public Request(String... endpoint)
    {
        this(GET, endpoint);
    }

    public Request(List<String> endpoint)
    {
        this(GET, endpoint);
    }

    public Request(RequestAction action, String... endpoint)
    {
        this(action, null, endpoint);
    }

    public Request(RequestAction action, List<String> endpoint)
    {
        this(action, endpoint, null);
    }

    /**
     * Parses a path string with an optional query and sends it as POST with the payload.
     */
    public Request(String endpoint, Document payload)
    {
        this(POST, endpoint, payload);
    }

    public Request(Document payload, String... endpoint)
    {
        this(POST, payload, endpoint);
    }

    public Request(List<String> endpoint, Document payload)
    {
        this(POST, endpoint, payload);
    }

    /**
     * Starts from an empty list through the list constructor, which sets the action and payload
     * and validates the payload. The segments and parameters parsed from the string are then added
     * to that list.
     */
    public Request(RequestAction action, String endpoint, Document payload)
    {
        this(action, new ArrayList<String>(), payload);

        this.mightTakeLonger = false;

        for (String token : endpoint.split("/")) {
            this.endpoint.add(token);
        }
        // Splitting "/" yields no tokens, so an empty segment is added to give removeLast
        // something to take.
        if (this.endpoint.isEmpty()) {
            this.endpoint.add("");
        }

        // Only the last segment may carry the query. For "a/b?p1=50&p2=a_b", last is
        // "b?p1=50&p2=a_b" and index is 1, so "b" goes back as a segment and "p1=50&p2=a_b" is
        // parsed. A '?' at position 0, as in "a/?x=1", is not read as a query, and the whole token
        // stays a segment.
        String last = ListToolkit.removeLast(this.endpoint);
        int index = last.indexOf("?");
        String log;
        String orphan;
        if (index > 0)
        {
            log = last.substring(0, index);
            orphan = last.substring(index+1, last.length());
        }
        else {
            log = last;
            orphan = null;
        }
        this.endpoint.add(log);

        // Removes the empty segments left by leading, trailing or doubled slashes, so "/a//b"
        // becomes [a, b].
        while(this.endpoint.contains(""))
        {
            this.endpoint.remove("");
        }

        if (orphan != null) {
            // Splits the query on '&' by hand and drops empty pieces, so "p1=50&&p2=x" yields two
            // tokens.
            List<String> tokens = new ArrayList<>();
            String currentToken = "";
            for (char c : orphan.toCharArray()) {
                if (c == '&') {
                    if (!currentToken.isEmpty()) {
                        tokens.add(currentToken);
                    }
                    currentToken = "";
                } else
                    currentToken += c;
            }

            if (!currentToken.isEmpty()) {
                tokens.add(currentToken);
            }

            for (String tok : tokens) {
                // A token must be exactly key=value with a key that has content. Tokens such as
                // "p1=", "p1=a=b" and "=x" are skipped without error.
                String[] params = tok.split("=");
                if (params.length != 2 || !StringToolkit.hasContent(params[0])) {
                    // ignore
                } else {
                    if (!this.parameters.containsKey(params[0])) {
                        this.parameters.put(params[0], new ArrayList<String>());
                    }
                    this.parameters.get(params[0]).add(params[1]);
                }
            }
        }
    }

    public Request(RequestAction action, Document payload, String... endpoint)
    {
        this(action, ListToolkit.convertToList(endpoint), payload);
    }

    /**
     * Every other constructor ends here. The given list is stored, not copied, and empty segments
     * are removed from it in place. The payload is checked before any field other than action and
     * endpoint is set, so GET or DELETE with a payload throws IllegalArgumentException.
     */
    public Request(RequestAction action, List<String> endpoint, Document payload)
    {
        this.action = action;
        if (endpoint == null) {
            throw new IllegalArgumentException("The endpoint must not be null.");
        }
        this.endpoint = endpoint;

        while(this.endpoint.contains(""))
        {
            this.endpoint.remove("");
        }

        if (!action.allowsPayload() && payload != null) {
            throw new IllegalArgumentException("The verb " + action + " does not allow a payload.");
        }
        this.payload = payload;
        this.parameters = new HashMap<>();
        this.appendixes = new ArrayList<>();

        this.receiver = null;
        this.sender = null;
    }

    public RequestAction getAction() { return this.action; }

    /**
     * Returns a read-only view, so later changes to the internal list still show through it.
     */
    public List<String> getEndpoint() {   return Collections.unmodifiableList(this.endpoint);  }

    /**
     * Returns a new read-only map of read-only list views. Values added later under an existing
     * name show up in it, but names added later do not.
     */
    public Map<String, List<String>> getParameters() {
        Map<String, List<String>> map = new HashMap<>();
        for(String key : this.parameters.keySet())
        {
            map.put(key, Collections.unmodifiableList(this.parameters.get(key)));
        }
        return Collections.unmodifiableMap(map);
    }

    public Document getPayload() {  return this.payload; }

    /**
     * A name without content is ignored silently. The value is turned into a string, so
     * addParameter("p1", 50) stores "50".
     */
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

    /**
     * Returns the internal list itself, so callers can modify it.
     */
    public List<Appendix> getAppendixes()   {   return this.appendixes; }

    /**
     * Builds a request with the same verb and payload for a new endpoint. Parameters, appendixes
     * and the long-running flag are carried over by sharing the same map and list, so later
     * additions on either request appear on both. Sender and receiver are not carried over and
     * start as null.
     */
    public Request copyWithNewEndpoint(List<String> newEndpoint) {
        Request result = new Request(this.action, newEndpoint, this.payload);
        result.parameters = this.parameters;
        result.appendixes = this.appendixes;
        result.mightTakeLonger = this.mightTakeLonger;
        return result;
    }

    public Player getReceiver() {   return this.receiver;   }

    public void setReceiver(Player receiver)    {   this.receiver = receiver;   }

    public Player getSender()   {   return this.sender; }

    public void setSender(Player sender)    {   this.sender = sender;   }

    /**
     * Produces a one-line summary such as "[POST a/b with 2 parameters Payload: {...}]". The count
     * sums values over all names, so p1=50&p1=hello counts as 2.
     */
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
            result += JSONConverter.getJSON(this.payload);
        }
        result += "]";
        return result;
    }
}
