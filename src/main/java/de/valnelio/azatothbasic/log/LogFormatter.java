/*
 * Turns one message, with its severity, class path and originating thread, into a single output
 * string.
 */
package de.valnelio.azatothbasic.log;

import java.util.List;

public interface LogFormatter {

    String format(String text, Severity severity, List<String> classHierarchy, Thread parentThread);

}
