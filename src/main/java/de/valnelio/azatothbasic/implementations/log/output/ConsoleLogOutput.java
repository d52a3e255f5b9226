/*
 * Prints log entries to standard output. An entry passes isLogged when its severity weight reaches
 * the minimum, and log formats it, trims it and applies a tab line prefix. It is configured either
 * directly or from the "logger.<n>" config entries.
 */
package de.valnelio.azatothbasic.implementations.log.output;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.implementations.log.formatter.SimpleTextLogFormatter;
import de.valnelio.azatothbasic.log.LogFormatter;
import de.valnelio.azatothbasic.log.LogOutput;
import de.valnelio.azatothbasic.log.Severity;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.List;

public class ConsoleLogOutput implements LogOutput {

    /**
     * Passed to Config.get as the source argument for every setting read here.
     */
    private static final String SOURCE = "LOG";
    private LogFormatter formatter;
    private Severity minSeverity;

    public ConsoleLogOutput(LogFormatter formatter, Severity minSeverity) {
        this.formatter = formatter;
        this.minSeverity = minSeverity;
    }

    public ConsoleLogOutput(final int number) {
        final String prefix = "logger." + number;
        this.formatter = new SimpleTextLogFormatter(Config.get(prefix, "format", SOURCE, "$<date(yy-MM-dd HH:mm:ss)> - $<severity> - $<hierarchy> - $<text>"));
        try {
            // An unknown or missing severity name makes valueOf throw, and the output falls back
            // to DEBUG.
            this.minSeverity = Severity.valueOf(Config.get(prefix, "minSeverity", SOURCE, "DEBUG"));
        } catch (Exception e) {
            minSeverity = Severity.DEBUG;
        }
    }

    @Override
    public boolean isLogged(final Severity severity, final List<String> classHierarchy, final Thread parentThread) {
        // Only the weight is compared, so hierarchy and thread never filter. log does not consult
        // this check itself, so callers must.
        if (severity.getWeight() >= minSeverity.getWeight()) {
            return true;
        }
        return false;
    }

    @Override
    public void log(String text, final Severity severity, final List<String> classHierarchy, final Thread parentThread) {
        text = formatter.format(text, severity, classHierarchy, parentThread);
        // Trimming first removes surrounding whitespace before StringToolkit inserts the tab line
        // prefix.
        text = StringToolkit.insertLinePrefix(text.trim(), "\t", false);
        System.out.println(text);
    }

    @Override
    public void setMinimumSeverity(final Severity severity) {
        minSeverity = severity;
    }
}
