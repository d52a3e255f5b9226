/*
 * A piece of a log format: a literal is returned unchanged, while a code is resolved against the
 * entry's text, severity, class hierarchy and thread. Codes are tested in a fixed order, with each
 * exact name checked before its prefixed form that carries a numeric limit. Any failure while
 * resolving is reported to standard error and replaced by an error marker, so a bad format does
 * not abort the log call.
 */
package de.valnelio.azatothbasic.implementations.log.formatter;

import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.util.List;

public class TextToken {

    private String token;
    private boolean toReplace;

    public TextToken(String token, boolean toReplace) {
        this.token = token;
        this.toReplace = toReplace;
    }

    public String getContent(String text, Severity severity, List<String> classHierarchy, Thread parentThread) {
        if (toReplace) {
            try {
                if (token.equals("text")) {
                    return text;
                } else if (token.startsWith("text")) {
                    // "text20" keeps the first 20 characters, and Math.min stops the cut at the
                    // text's end; a negative number makes substring throw, which lands in the
                    // catch.
                    int number = Math.min(getNumber(token, 4), text.length());
                    return text.substring(0, number);
                } else if (token.equals("hierarchy")) {
                    return ListToolkit.convertToString(classHierarchy, ".");
                } else if (token.startsWith("hierarchy")) {
                    String hierarchy = ListToolkit.convertToString(classHierarchy, ".");
                    // "hierarchy30" keeps the tail: for a 40-character hierarchy, the substring
                    // starts at 40-30+4 = 14, giving "..." plus 26 characters, 29 in total.
                    int desiredLength = getNumber(token, 9);
                    int length = hierarchy.length();
                    if (length <= desiredLength) {
                        return hierarchy;
                    }
                    return "..." + hierarchy.substring(length - desiredLength + 4, length);
                } else if (token.equals("severity")) {
                    return StringToolkit.toString(severity);
                } else if (token.equals("s")) {
                    // "s" gives the first character of the severity's string form.
                    return StringToolkit.toString(severity).substring(0, 1);
                } else if (token.equals("thread")) {
                    return parentThread.getName();
                } else if (token.startsWith("thread")) {
                    String thread = parentThread.getName();
                    int number = Math.min(getNumber(token, 6), thread.length());
                    return thread.substring(0, number);
                } else if (token.startsWith("date(")) {
                    // "date(yy-MM-dd)" drops "date(" and the final character, then passes
                    // "yy-MM-dd" to TimeToolkit.
                    String date = token.substring("date(".length());
                    return TimeToolkit.getFormattedNow(date.substring(0, date.length() - 1));
                } else if (token.equals("$")) {
                    return "$";
                }
                // Unknown codes, and "$" handled above, come out as their own text.
                return token;
            } catch (Exception e) {
                System.err.println(StringToolkit.implode("Could not parse token '", token, "' with:",
                        "\n\ttext: ", text,
                        "\n\tseverity: ", severity,
                        "\n\tclassHierarchy: ", classHierarchy,
                        "\n\tthread: ", parentThread,
                        "\n\tstack trace:"));
                System.err.println(StringToolkit.insertLinePrefix(StringToolkit.printStackTrace(e), "\t\t", true));
                return StringToolkit.implode("LOG ERROR!!! Can't parse ", token, "!");
            }
        }
        return token;
    }


    /**
     * Parses everything after the prefix of length startFormat, so with 6, "thread12" gives 12.
     * Any failure is rethrown as IllegalArgumentException, which getContent's catch turns into the
     * error marker.
     */
    private int getNumber(final String text, final int startFormat) {
        try {
            String part = text.substring(startFormat);
            return Integer.parseInt(part);
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String toString() {
        return StringToolkit.implode(toReplace ? "Replacing " : "Static ", "text token ( ", token, " )");
    }

}
