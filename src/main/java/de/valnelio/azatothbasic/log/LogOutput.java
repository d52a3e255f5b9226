/*
 * A log destination: isLogged decides for each message whether it wants it, log writes the
 * formatted text, and setMinimumSeverity sets the destination's own threshold.
 */
package de.valnelio.azatothbasic.log;

import java.util.List;

public interface LogOutput {

    boolean isLogged(Severity severity, List<String> classHierarchy, Thread parentThread);

    void log(String text, Severity severity, List<String> classHierarchy, Thread parentThread);

    void setMinimumSeverity(Severity minimumSeverity);

}
