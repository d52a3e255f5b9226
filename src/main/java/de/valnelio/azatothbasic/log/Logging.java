/*
 * Static setup of the shared handler: fixed profiles for startup and for tests, and a profile
 * built from the LOG configuration source. activateConfiguredLog creates outputs from numbered
 * logger entries by reflection, sets the base level from logger.baseSeverity, replaces the
 * outputs, then reads every other key as a per-path level. It also registers a one-time listener
 * that reruns the whole setup on any configuration change. All setters are synchronized on the
 * class.
 */
package de.valnelio.azatothbasic.log;

import de.valnelio.azatothbasic.configuration.Config;
import de.valnelio.azatothbasic.configuration.ConfigurationUpdateListener;
import de.valnelio.azatothbasic.exceptions.ConfigNotAvailableException;
import de.valnelio.azatothbasic.implementations.log.formatter.SimpleTextLogFormatter;
import de.valnelio.azatothbasic.implementations.log.output.ConsoleLogOutput;
import de.valnelio.azatothbasic.implementations.log.output.FileLogOutput;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.ReflectionToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Logging extends LoggerFactory {

    public static final String LOG_CONFIG_SOURCE = "LOG";
    public static final String LOGGER_CONFIG_PREFIX = "logger.";
    /**
     * Logging's own messages go through the same handler that these methods configure.
     */
    private final static Logger log = LoggerFactory.getLogger(Logging.class);

    private static boolean listenerAdded = false;

    /**
     * LogNode.setSeverity removes elements from the hierarchy list, so pass a list you do not need
     * afterwards.
     */
    public synchronized static void setLogLevel(Severity newLevel, List<String> hierarchy) {
        getHandler().getLogLevelRootNode().setSeverity(newLevel, hierarchy);
    }

    public synchronized static void resetLog(Severity initial) {
        getHandler().getLogLevelRootNode().reset(initial);
    }

    /**
     * The base level is WARN, with DEBUG for de.valnelio.basic. Output goes to startup.log and
     * the console.
     */
    public synchronized static void activateMinimalLog() {
        resetLog(Severity.WARN);
        LogFormatter formatter = new SimpleTextLogFormatter("[$<date(yy-MM-dd HH:mm:ss)>] - $<severity> - $<hierarchy32>: $<text>");
        getHandler().resetLogOutputs();
        List<File> minimalLogFiles = ListToolkit.convertToList(new File[]{new File("startup.log")});
        getHandler().addLogOutput(new FileLogOutput(formatter, minimalLogFiles, Severity.DEBUG, Long.MAX_VALUE, false, true));
        getHandler().addLogOutput(new ConsoleLogOutput(formatter, Severity.DEBUG));
        // This INFO message is queued before DEBUG is set for de.valnelio.basic, but the level
        // check happens when the worker takes the task. It is dropped under the WARN base if
        // handled first, and written if handled after the next line.
        getHandler().log("minimal log initialized", Severity.INFO, ListToolkit.convertToList(new String[]{"de", "valnelio", "basic", "log", "Logging"}));
        getHandler().getLogLevelRootNode().setSeverity(Severity.DEBUG, ListToolkit.convertToList(new String[]{"de", "valnelio", "basic"}));
    }

    /**
     * Like the minimal profile but console only and with DEBUG as the base, so the extra DEBUG
     * entry for de.valnelio.basic changes nothing.
     */
    public synchronized static void activateTestLog() {
        resetLog(Severity.DEBUG);
        LogFormatter formatter = new SimpleTextLogFormatter("[$<date(HH:mm:ss)>]-$<severity>-$<hierarchy32>: $<text>");
        getHandler().resetLogOutputs();
        getHandler().addLogOutput(new ConsoleLogOutput(formatter, Severity.DEBUG));
        getHandler().log("minimal log initialized", Severity.INFO, ListToolkit.convertToList(new String[]{"de", "valnelio", "basic", "log", "Logging"}));
        getHandler().getLogLevelRootNode().setSeverity(Severity.DEBUG, ListToolkit.convertToList(new String[]{"de", "valnelio", "basic"}));
    }

    public synchronized static void activateConfiguredLog() throws ConfigNotAvailableException {

        int index = 1;
        // Keys are built from the prefix and a counter starting at 1; scanning stops at the first
        // index Config.has rejects, so entries numbered after a gap are never read.
        String key = StringToolkit.implode(LOGGER_CONFIG_PREFIX, index);

        List<LogOutput> outputs = new ArrayList<>();

        while(Config.has(key, LOG_CONFIG_SOURCE)) {
            String configEntry = Config.get("", key, LOG_CONFIG_SOURCE);
            // Passes the index to the reflective creation; a null or non-LogOutput result is
            // logged as a warning and skipped, and the index still advances.
            Object generated = ReflectionToolkit.getObjectIgnoringFailure(configEntry, index);
            if(generated != null && generated instanceof LogOutput) {
                outputs.add((LogOutput)generated);
            } else {
                log.warn("Logging output could not be generated from config entry '{}' (index {}).", configEntry, index);
            }
            index++;
            key = StringToolkit.implode(LOGGER_CONFIG_PREFIX, index);
        }
        // index - 1 counts every entry found, including ones that failed to build.
        log.debug("Found {} loggers.", (index - 1));
        // Lets already queued messages run against the old levels and outputs before they are
        // replaced.
        waitForAllTasks();
        Severity base = Severity.DEBUG;
        String logEntry = Config.get("", "logger.baseSeverity", LOG_CONFIG_SOURCE);
        try {
            // Any enum name matches after upper-casing, including NOLOG and UNKNOWN; any other
            // value leaves the base at DEBUG after a warning.
            base = Severity.valueOf(logEntry.toUpperCase());
        } catch(Throwable t) {
            log.warn("The entry '{}' for the default log level is no valid severity. Valid severities are DEBUG, INFO, WARN and ERROR.", logEntry);
        }
        // Clears every per-path level, which is why they are all read again below.
        resetLog(base);
        log.debug("Set default log level to {}.", base);

        // Old outputs are dropped only now, after the new ones were built; a task run between this
        // line and the loop below finds no outputs.
        getHandler().resetLogOutputs();

        for(LogOutput output : outputs) {
            getHandler().addLogOutput(output);
            log.debug("Added new log output: {}", output);
        }

        LogNode root = getHandler().getLogLevelRootNode();
        // Every key outside the logger. prefix is read as a dotted path with a severity value,
        // such as de.valnelio=INFO. logger.baseSeverity falls under the prefix and is skipped
        // here.
        for(String logKey : Config.getKeys(LOG_CONFIG_SOURCE)) {
            if(!logKey.startsWith(LOGGER_CONFIG_PREFIX)) {
                logEntry = Config.get("", logKey, LOG_CONFIG_SOURCE);
                try {
                    Severity severity = Severity.valueOf(logEntry.toUpperCase());
                    List<String> hierarchy = ListToolkit.convertToList(logKey, "\\.", false);
                    // setSeverity removes the path elements from this list as it descends.
                    root.setSeverity(severity, hierarchy);
                    log.debug("Established log level {} for logging at {}.", logEntry, hierarchy);
                } catch(Throwable t) {
                    log.warn("The entry '{}' for logging at {} is no valid severity. Valid severities are DEBUG, INFO, WARN and ERROR.", logEntry, logKey);
                }
            }
        }

        // The argument is filled in on the worker thread, so the tree is printed as it stands when
        // the task runs.
        log.info("Finished establishing log hierarchy:\n{}", root);

        // The listener is added once; reruns it triggers do not add another, and because the
        // method is synchronized those reruns happen one at a time.
        if(!listenerAdded) {

            Config.addUpdateListener(new ConfigurationUpdateListener() {
                public void configurationChanged(String source) {
                    try {
                        activateConfiguredLog();
                    } catch(ConfigNotAvailableException e) {
                        System.err.println("Log config isn't available. Can't be logged because this is the logging...");
                    }
                }
            });
            listenerAdded = true;

        }

    }

}
