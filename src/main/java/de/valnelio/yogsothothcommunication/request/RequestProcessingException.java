/*
 * Checked exception for a request that failed. It carries the message, the failing Request and an
 * optional cause, which ServiceFunnel passes as null when routing fails.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * Describes an exception during processing of a request.
 */
public class RequestProcessingException extends BasicException {

    private static final long serialVersionUID = 468464121906519967L;

    private Request request;

    public RequestProcessingException(String message, Request request, Throwable innerException)
    {
        super(message, innerException);
        this.request = request;
    }

    public Request getRequest() {   return this.request; }
}
