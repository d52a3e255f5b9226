/*
 * Failure raised while an appendix is being executed; it carries the appendix that failed so a
 * caller can tell which step broke, and the two-argument form passes a null cause.
 */
package de.valnelio.yogsothothcommunication.request.appendixes.support;

import de.valnelio.azatothbasic.exceptions.BasicException;
import de.valnelio.yogsothothcommunication.request.appendixes.Appendix;

public class AppendixExecutionException extends BasicException {

    private static final long serialVersionUID = 665320935193085332L;

    private Appendix failedAppendix;

    public AppendixExecutionException(String message, Appendix failedAppendix) {
        this(message, failedAppendix, null);
    }

    public AppendixExecutionException(String message, Appendix failedAppendix, Throwable inner) {
        super(message, inner);
        this.failedAppendix = failedAppendix;
    }

    public Appendix getFailedAppendix() {
        return failedAppendix;
    }
}
