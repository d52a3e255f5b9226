/*
 * Writes a Document as JSON text by hand and reads it back through org.json. Writing puts the ID
 * first under ID_KEY, then the other keys in sorted order, recursing into nested documents and
 * iterables. indent tracks the nesting depth, and slim drops newlines, tabs and the space after
 * colons. Reading parses with JSONObject and rebuilds SimpleDocuments recursively: objects become
 * documents, arrays become ArrayLists, and ID_KEY becomes the document ID.
 */
package de.valnelio.azatothbasic.json;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import org.json.JSONArray;
import org.json.JSONObject;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.Wrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSONConverter {

    /**
     * Reserved key for the document ID, never written or read as a regular key.
     */
    public static final String ID_KEY = "metadata_id";

    private static boolean isPrimitive(Object value) {
        return ObjectToolkit.isPrimitive(value);
    }

    public static String getJSON(Document doc) {
        // Defaults to indented output, and indent 1 puts top-level members one tab in.
        return getJSON(doc, 1, false).toString();
    }

    public static String getJSON(Document doc, boolean slim) {
        return getJSON(doc, 1, slim).toString();
    }

    private static StringBuilder getJSON(Document doc, int indent, boolean slim) {
        StringBuilder json = new StringBuilder();
        // Tells appendDividerIfNecessary whether a member has been written yet, and later decides
        // whether a closing newline is needed.
        Wrapper<Boolean> first = new Wrapper<>(true);
        json.append("{");
        appendNewLine(json, slim);

        // Tabs are written before it is known whether any member follows, so an empty non-slim
        // document becomes a brace, a newline, one tab and a brace.
        appendTabs(json, indent, slim);

        if (StringToolkit.hasContent(doc.getID())) {
            appendDividerIfNecessary(json, slim, indent, first);
            json.append("\"");
            json.append(ID_KEY);
            json.append("\":");
            json.append(slim ? "" : " ");
            json.append("\"");
            json.append(escape(doc.getID()));
            json.append("\"");
        }

        List<String> keyList = new ArrayList<>(doc.getKeys());
        // Sorting gives the same text for the same keys, whatever order getKeys returns them in.
        keyList.sort(JSONConverter::compare);

        for (String key : keyList) {
            // Skipping ID_KEY here means it appears at most once in the output.
            if (!key.equals(ID_KEY)) {
                appendDividerIfNecessary(json, slim, indent, first);
                json.append("\"");
                json.append(escape(key));
                json.append("\":");
                json.append(slim ? "" : " ");

                Object value = doc.get(key);
                appendAsJson(json, value, indent, slim);
            }
        }

        if (!first.getValue()) {
            appendNewLine(json, slim);
            appendTabs(json, indent - 1, slim);
        }

        json.append("}");

        return json;
    }

    /**
     * Writes nothing before the first member, and a comma, a newline and the indent before each
     * later one.
     */
    private static void appendDividerIfNecessary(StringBuilder json, boolean slim, int indent, Wrapper<Boolean> first) {
        if (first.getValue()) {
            first.setValue(false);
        } else {
            json.append(",");
            appendNewLine(json, slim);
            appendTabs(json, indent, slim);
        }
    }

    /**
     * Null keys sort before all others.
     */
    private static int compare(String a, String b) {
        if (a == null) {
            return (b == null) ? 0 : -1;
        } else {
            return (b == null) ? 1 : a.compareTo(b);
        }
    }

    private static void appendTabs(StringBuilder json, int indent, boolean slim) {
        if (!slim) {
            for (int i = 0; i < indent; i++) {
                json.append("\t");
            }
        }
    }

    private static void appendNewLine(StringBuilder json, boolean slim) {
        json.append(slim ? "" : "\n");
    }

    /**
     * An iterable becomes an array whose elements sit one level deeper and whose closing bracket
     * lines up with indent. A nested document gets indent + 1 for its members. Values that
     * ObjectToolkit reports as primitive are written bare, and everything else as an escaped,
     * quoted string.
     */
    private static void appendAsJson(StringBuilder json, Object value, int indent, boolean slim) {
        if (value instanceof Iterable) {
            Wrapper<Boolean> first = new Wrapper<>(true);
            json.append("[");
            appendNewLine(json, slim);
            appendTabs(json, indent + 1, slim);

            for (Object o : ((Iterable) value)) {
                appendDividerIfNecessary(json, slim, indent + 1, first);
                appendAsJson(json, o, indent + 1, slim);
            }

            appendNewLine(json, slim);
            appendTabs(json, indent, slim);
            json.append("]");
        } else if (value instanceof Document) {
            json.append(JSONConverter.getJSON((Document) value, indent + 1, slim));
        } else if (isPrimitive(value)) {
            json.append(StringToolkit.toString(value));
        } else {
            json.append("\"");
            json.append(escape(StringToolkit.toString(value)));
            json.append("\"");
        }
    }

    private static String escape(String input) {
        StringBuilder result = new StringBuilder();

        for (char c : input.toCharArray()) {
            switch (c) {
                case '"':
                    result.append("\\\"");
                    break;
                case '\\':
                    result.append("\\\\");
                    break;
                case '\b':
                    result.append("\\b");
                    break;
                case '\f':
                    result.append("\\f");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                // Carriage returns are dropped rather than escaped.
                case '\r':
                    break;
                case '\t':
                    result.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        result.append(String.format("\\u%04x", (int) c));
                    } else {
                        result.append(c);
                    }
            }
        }

        return result.toString();
    }

    /**
     * Any failure while parsing, including malformed text, returns defaulted.
     */
    public static Document tryGetDocument(Document defaulted, String json) {
        try {
            return getDocument(json);
        } catch (Exception ignore) {
            return defaulted;
        }
    }

    public static Document getDocument(String json) throws Exception {
        // JSONObject throws on text that is not a JSON object.
        return getDocument(new JSONObject(json));
    }

    private static Document getDocument(JSONObject json) {
        MutableDocument doc;

        if (json.has(ID_KEY)) {
            // If the ID value cannot be read as a string, the document is built without the ID
            // instead of failing.
            try {
                doc = new SimpleDocument(json.getString(ID_KEY));
            } catch (Exception ignore) {
                doc = new SimpleDocument();
            }
        } else {
            doc = new SimpleDocument();
        }

        for (String key : json.keySet()) {
            if (!ID_KEY.equals(key)) {
                Serializable value = readJSONContent(json.get(key));
                doc.put(key, value);
            }
        }

        return doc;
    }

    @SuppressWarnings("unchecked")
    private static Serializable readJSONContent(Object content) {
        Serializable value;

        if (content instanceof JSONObject) {
            value = getDocument((JSONObject) content);
        } else if (content instanceof JSONArray) {
            JSONArray array = (JSONArray) content;
            ArrayList<Serializable> values = new ArrayList<>(array.length());
            // toList turns nested objects into Maps and nested arrays into Lists, and the Iterable
            // and Map branches below handle those.
            for (Object entry : array.toList()) {
                values.add(readJSONContent(entry));
            }
            value = values;
        } else if (content instanceof Iterable) {
            ArrayList<Serializable> values = new ArrayList<>();
            for (Object entry : (Iterable) content) {
                values.add(readJSONContent(entry));
            }
            value = values;
        } else if (content instanceof Map<?, ?>) {
            // Mirrors getDocument for objects already turned into Maps: ID_KEY becomes the ID, or
            // null when it is absent.
            Map<String, Object> map = (Map<String, Object>) content;
            SimpleDocument valueDoc = new SimpleDocument(
                    map.containsKey(ID_KEY) ? StringToolkit.toString(map.get(ID_KEY)) : null);
            for (String key : map.keySet()) {
                if (!ID_KEY.equals(key)) {
                    valueDoc.put(key, readJSONContent(map.get(key)));
                }
            }
            value = valueDoc;
        } else {
            // Any other value is kept as it is. A value that is not Serializable fails the cast
            // and becomes null.
            try {
                value = (Serializable) content;
            } catch (Exception e) {
                value = null;
            }
        }

        return value;
    }


}
