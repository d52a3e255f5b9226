/*
 * Checked exception for a StringRequest that failed. It holds the message, the failing request and
 * an optional cause, in the same way as RequestProcessingException.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.exceptions.BasicException;

public class StringRequestProcessingException extends BasicException {

    private static final long serialVersionUID = 468464121906519967L;

    private StringRequest request;

    public StringRequestProcessingException(String message, StringRequest request, Throwable innerException)
    {
        super(message, innerException);
        this.request = request;
    }

    public StringRequest getRequest() {   return this.request; }
}
