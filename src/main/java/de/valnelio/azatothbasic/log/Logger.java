/*
 * A thin front that tags each message with its class name split on dots, such as [de, valnelio,
 * log, Logging], and hands it with a fixed severity to the shared handler. The path is built once
 * in the constructor, and the same list goes with every message.
 */
package de.valnelio.azatothbasic.log;

import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.List;

public class Logger {

    private LogTaskHandler handler;
    private List<String> classHierarchy;

    public Logger(Class<?> clazz, LogTaskHandler handler) {
        this.handler = handler;
        // getName keeps the $ of a nested class, so Outer$Inner becomes a single last element.
        classHierarchy = ListToolkit.convertToList(clazz.getName().split("\\."));
    }

    public void debug(String text, Object... arguments) {
        handler.log(text, Severity.DEBUG, classHierarchy, arguments);
    }

    public void info(String text, Object... arguments) {
        handler.log(text, Severity.INFO, classHierarchy, arguments);
    }

    public void warn(String text, Object... arguments) {
        handler.log(text, Severity.WARN, classHierarchy, arguments);
    }

    public void error(String text, Object... arguments) {
        handler.log(text, Severity.ERROR, classHierarchy, arguments);
    }

}
