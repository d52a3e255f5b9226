/*
 * Test service that appends every request it gets to received, in call order. It answers each one
 * with the same response document, which holds key = value.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;

import java.util.ArrayList;
import java.util.List;

public class ServiceMock extends DocumentRequestResponseService {

    public List<Request> received;

    public MutableDocument response;

    public ServiceMock()
    {
        this.received = new ArrayList<>();
        this.response = new SimpleDocument();
        this.response.put("key","value");
    }

    public Document process(Request request)
            throws RequestProcessingException
    {
        this.received.add(request);
        return response;
    }

    /**
     * Returns the payload of the first recorded request. It throws IndexOutOfBoundsException if
     * nothing has been received yet.
     */
    public Document getFirstPayload()
    {
        return this.received.get(0).getPayload();
    }
}
