package de.valnelio.yogsothothcommunication.request.abstraction;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * The remote method call failed and has thrown an exception. The exception itself will be placed as the cause of this exception.
 */
public class ExceptionContainerException extends BasicException {

    private static final long serialVersionUID = 5293928853126701632L;

    /**
     * Creates a new exception instance with the given exception as cause.
     * @param t The original remotly-thrown exception.
     */
    public ExceptionContainerException(Throwable t){
        super("Irrelevant text", t);
    }

}
