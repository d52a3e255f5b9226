/*
 * Lazily creates one LogTaskHandler and caches one Logger per class, so repeated getLogger calls
 * for a class return the same instance. Creating the handler starts its log thread.
 */
package de.valnelio.azatothbasic.log;

import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.util.HashMap;

public class LoggerFactory {

    private static HashMap<Class<?>, Logger> loggers;
    private static LogTaskHandler handler;

    public static void waitForAllTasks() {
        // Loops with yields and ticks until the handler's queue is empty, and keeps looping as
        // long as new messages keep it non-empty.
        while(handler.getTaskCount() > 0) {
            Thread.yield();
            TimeToolkit.tick();
            Thread.yield();
        }
    }

    public static synchronized Logger getLogger(Class<?> clazz) {
        if(clazz == null) {
            // A null class yields null rather than a Logger.
            return null;
        }
        if(!getLoggers().containsKey(clazz)) {
            Logger l = new Logger(clazz, getHandler());
            getLoggers().put(clazz, l);
        }

        Logger logger = getLoggers().get(clazz);
        return logger;
    }

    private static HashMap<Class<?>, Logger> getLoggers() {
        if(loggers == null) {
            buildLoggers();
        }
        return loggers;
    }

    private static synchronized void buildLoggers() {
        // Checked again under the class lock, so two racing callers cannot each build a map.
        if(loggers == null) {
            loggers = new HashMap<>();
        }

    }

    protected static LogTaskHandler getHandler() {
        if(handler == null) {
            buildHandler();
        }
        return handler;
    }

    private static synchronized void buildHandler() {
        if(handler == null) {
            handler = new LogTaskHandler();
        }
    }

}
