/*
 * A queue-and-worker logger. log adds tasks from any thread. A daemon thread started in the
 * constructor takes them in order, checks the level tree, and asks each output whether it wants
 * the task before filling in the arguments and writing. The worker keeps trying to register as a
 * shutdown interactor: after shutdownIssued, new messages are dropped, and stopShutdown holds off
 * shutdown while work is pending. The queue, the outputs and task execution share this object's
 * lock.
 */
package de.valnelio.azatothbasic.log;

import de.valnelio.azatothbasic.application.Application;
import de.valnelio.azatothbasic.application.ShutdownInteractor;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;

import java.util.ArrayList;
import java.util.List;

public class LogTaskHandler implements Runnable, ShutdownInteractor {

    private List<LogTask> tasks;
    private List<LogOutput> outputs;
    private LogNode root;
    /**
     * Once false, new messages are dropped, but tasks already queued are still written.
     */
    private boolean keepLogging = true;
    /**
     * Written by log and by the worker; volatile so that stopShutdown, called from another thread,
     * sees the current value.
     */
    private volatile boolean stillThingsToLog = false;
    private boolean registeredWithApplication = false;

    public LogTaskHandler() {
        this.tasks = new ArrayList<>();
        this.outputs = new ArrayList<>();
        this.root = new LogNode();
        Thread logThread = new Thread(this, "basic log thread");
        // As a daemon, this thread alone does not keep the JVM running.
        logThread.setDaemon(true);
        logThread.setPriority(Thread.MIN_PRIORITY);
        logThread.start();
    }

    public synchronized void addLogOutput(LogOutput output) {
        if(output != null && !outputs.contains(output)) {
            outputs.add(output);
        }
    }

    public synchronized void removeLogOutput(LogOutput output) {
        outputs.remove(output);
    }

    public synchronized void resetLogOutputs() {
        outputs.clear();
    }

    public synchronized int getTaskCount() {
        return tasks.size();
    }

    public void log(String text, Severity severity, List<String> classHierarchy, Object... argument) {
        if(keepLogging) {
            LogTask task = new LogTask(text, severity, classHierarchy, argument);
            synchronized(this) {
                tasks.add(task);
                stillThingsToLog = true;
            }
        }
    }

    private void proceed() {
        // On an empty queue the worker calls TimeToolkit.tick and clears the pending flag before
        // checking again.
        if(tasks.isEmpty()) {
            TimeToolkit.tick();
            stillThingsToLog = false;
        } else {
            try {
                executeFirst();
                stillThingsToLog = !tasks.isEmpty();
            } catch(Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    private synchronized void executeFirst() {
        LogTask task = tasks.remove(0);
        if(task == null) {
            return;
        }
        List<String> hierarchy = task.classHierarchy;
        // Drops the task when the path's level outweighs it, e.g. level WARN (3) against a DEBUG
        // (1) message; equal weights pass, and an UNKNOWN root (0) lets everything through.
        Severity logLevel = root.getSeverity(hierarchy);
        if(logLevel.getWeight() > task.severity.getWeight()) {
            return;
        }
        List<LogOutput> used = new ArrayList<>();
        for(LogOutput output : outputs) {
            if(output.isLogged(task.severity, task.classHierarchy, task.parentThread)) {
                used.add(output);
            }
        }

        // Argument filling is skipped when no output wants the message.
        if(used.isEmpty()) {
            return;
        }

        String text = task.text;
        // Arguments are filled in here on the worker thread, so argument objects are read when the
        // task runs, not when log was called.
        text = StringToolkit.insert(text, task.argument);

        for(LogOutput output : used) {
            output.log(text, task.severity, task.classHierarchy, task.parentThread);
        }
    }

    public void run() {
        while(true) {
            if(!registeredWithApplication) {
                // the application may not be running yet; retry on the next pass
                try {
                    Application.getRunningApplication().addShutdownInteractor(this);
                    registeredWithApplication = true;
                } catch(Exception e) {
                }
            }
            proceed();
        }
    }

    public LogNode getLogLevelRootNode() {
        return root;
    }

    public void shutdownIssued() {
        keepLogging = false;
    }

    public boolean stopShutdown() {
        // Holds off shutdown while either the flag or the queue shows pending work.
        return stillThingsToLog || getTaskCount() > 0;
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass this object's lock.
     */
    public List<LogOutput> getOutputs() {
        return outputs;
    }

}
