/*
 * Base for services that produce only a response document. Subclasses implement process, and the
 * final processRequest wraps that document together with the originating request into a Response,
 * so subclasses cannot change the wrapping.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.yogsothothcommunication.response.Response;

public abstract class DocumentRequestResponseService implements RequestResponseService {

    public abstract Document process(Request request) throws RequestProcessingException;

    public final Response processRequest(Request request) throws RequestProcessingException
    {
        Document responseDoc = this.process(request);
        return new Response(request, responseDoc);
    }


}
