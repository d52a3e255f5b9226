/*
 * Holds one queued log call with its text and arguments not yet combined. The constructor records
 * the current thread, so it must run on the thread that logged, as LogTaskHandler.log does.
 */
package de.valnelio.azatothbasic.log;

import java.util.List;

public class LogTask {

    public String text;
    public Severity severity;
    public List<String> classHierarchy;
    public Object[] argument;
    public Thread parentThread;

    public LogTask(String text, Severity severity, List<String> classHierarchy, Object... argument) {
        super();
        this.text = text;
        this.severity = severity;
        this.classHierarchy = classHierarchy;
        this.argument = argument;
        this.parentThread = Thread.currentThread();
    }

    @Override
    public String toString() {
        return "Log Task: " + text;
    }

}
