/*
 * Exception for a command to the HTTP client that failed. The message is built from the command,
 * and the command, its payload document and the underlying throwable stay readable afterwards.
 */
package de.valnelio.yogsothothcommunication.elastic.support;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * Describes an exception during communication to the HTTP Client
 */
public class ElasticCommunicationException extends BasicException {

    private static final long serialVersionUID = 8634333794294509344L;

    private String command;

    private Document payload;

    private Throwable inner;

    public ElasticCommunicationException(String command, Document payload, Throwable inner)
    {
        // Only the message goes to BasicException here. The underlying throwable is held in its
        // own field and read through getInner.
        super("Elastic cammand failed: " + command);
        this.command = command;
        this.inner = inner;
        this.payload = payload;
    }

    public String getCommand()  {   return command; }

    public Document getPayload() {  return  payload; }

    public Throwable getInner() { return inner; }

}
