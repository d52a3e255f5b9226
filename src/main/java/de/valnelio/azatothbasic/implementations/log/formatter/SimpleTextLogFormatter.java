/*
 * Formats log entries from a pattern that is parsed once. The constructor splits the format into
 * literal text and "$<...>" codes, each kept as a TextToken, and format concatenates every token's
 * content for one entry. The default format used by the log outputs is "$<date(yy-MM-dd HH:mm:ss)>
 * - $<severity> - $<hierarchy> - $<text>".
 */
package de.valnelio.azatothbasic.implementations.log.formatter;

import de.valnelio.azatothbasic.log.LogFormatter;
import de.valnelio.azatothbasic.log.Severity;

import java.util.ArrayList;
import java.util.List;

public class SimpleTextLogFormatter implements LogFormatter {

    private static final String START = "$<";
    private static final String END = ">";
    private static final int START_LENGTH = START.length();
    private static final int END_LENGTH = END.length();

    /**
     * Built in the constructor and only read afterwards; token order is output order.
     */
    private List<TextToken> tokens;

    public SimpleTextLogFormatter(String format) {
        tokens = new ArrayList<>();
        // For "$<severity> - $<text>" this yields code "severity", literal " - " and code "text".
        // For an unclosed "a$<b", the "$<" is dropped and "b" is kept as a trailing literal.
        while (format.contains(START)) {
            int index = format.indexOf(START);
            String normal = format.substring(0, index);
            if (!normal.isEmpty()) {
                tokens.add(new TextToken(normal, false));
            }
            format = format.substring(index + START_LENGTH);
            index = format.indexOf(END);
            if (index != -1) {
                String code = format.substring(0, index);
                tokens.add(new TextToken(code, true));
                format = format.substring(index + END_LENGTH);
            }
        }
        if (!format.isEmpty()) {
            tokens.add(new TextToken(format, false));
        }
    }

    @Override
    public String format(final String s, final Severity severity, final List<String> classHierarchy, final Thread parentThread) {
        StringBuilder sb = new StringBuilder();
        for (TextToken token : tokens) {
            sb.append(token.getContent(s, severity, classHierarchy, parentThread));
        }
        return sb.toString();
    }
}
