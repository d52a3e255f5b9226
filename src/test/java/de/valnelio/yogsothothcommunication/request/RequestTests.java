/*
 * Shared contract tests for any client that passes Requests through to a service. Each subclass
 * returns its client from startup, and every test sends requests through that client, then checks
 * what the ServiceMock recorded and what came back. The mock answers each call with a document
 * holding key = value, so response checks look for that pair. Tests cover each verb, the rejection
 * of payloads on GET and DELETE, the three ways of giving an endpoint, query and explicit
 * parameters, and repeated calls.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;

import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public abstract class RequestTests {

    /**
     * Created fresh for each test, it records what reached the service side.
     */
    protected ServiceMock mock;

    protected DocumentRequestResponseService client;

    /**
     * The mock is created before startup runs, so a subclass can wire its client to this.mock. A
     * new pair for each test keeps received counts from leaking between tests.
     */
    @Before
    public void build()
    {
        this.mock = new ServiceMock();
        this.client = startup();
    }

    /**
     * Must return a client whose requests end up at this.mock.
     */
    protected abstract DocumentRequestResponseService startup();

    @Test
    public void noticeRequest_SUCCESS() throws RequestProcessingException
    {
        // The default "x" comes back only if "key" is missing, so a lost response makes the
        // assertion fail. The size check proves the client called the service exactly once.
        Document result = this.client.process(new Request("test"));
        Assert.assertEquals("value", result.tryGetString("x", "key"));
        Assert.assertEquals(1, this.mock.received.size());
    }

    @Test
    public void deleteRequest_SUCCESS() throws RequestProcessingException
    {
        Request request = new Request(Request.DELETE, "test");
        Document response = this.client.process(request);
        Assert.assertEquals("value", response.tryGetString("", "key"));
    }

    @Test
    public void getRequest_SUCCESS() throws RequestProcessingException
    {
        Request request = new Request("test");
        Document response = this.client.process(request);
        Assert.assertEquals("value", response.tryGetString("", "key"));
    }

    @Test
    public void putRequest_SUCCESS() throws RequestProcessingException
    {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        // Sends PUT with a document. The check reads the payload the mock received, which proves
        // the document crossed the client, not just the response.
        Request request = new Request(Request.PUT, doc, "test");
        Document response = this.client.process(request);
        Assert.assertEquals("myValue", this.mock.getFirstPayload().tryGetString(null, "myKey"));
        Assert.assertEquals("value", response.tryGetString("", "key"));
    }

    @Test
    public void postRequest_SUCCESS() throws RequestProcessingException
    {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        Request request = new Request(Request.POST, doc, "test");
        Document response = this.client.process(request);
        Assert.assertEquals("myValue", this.mock.getFirstPayload().tryGetString(null, "myKey"));
        Assert.assertEquals("value", response.tryGetString("", "key"));
    }

    /**
     * The constructor itself throws, so no request is sent. The unused local only triggers
     * construction.
     */
    @Test(expected = IllegalArgumentException.class)
    public void getRequestWithPayload_FAIL() throws RequestProcessingException
    {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        Request request = new Request(Request.GET, doc, "test");
    }

    @Test(expected = IllegalArgumentException.class)
    public void deleteRequestWithPayload_FAIL() throws RequestProcessingException
    {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        Request request = new Request(Request.DELETE, doc, "test");
    }

    @Test
    public void callHierarchyAsList_SUCCESS() throws RequestProcessingException
    {
        // Gives the endpoint as a list, and the mock must see the same segments in the same order.
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        Request request = new Request(hierarchy);
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
    }

    @Test
    public void callHierarchyAsArray_SUCCESS() throws RequestProcessingException
    {
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        Request request = new Request("a", "b");
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
    }

    @Test
    public void callHierarchyAsString_SUCCESS() throws RequestProcessingException
    {
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        // The (String, Document) constructor uses POST and splits "a/b" into [a, b].
        Request request = new Request("a/b", new SimpleDocument());
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
    }

    @Test
    public void callHierarchyWithParametersAsString_SUCCESS() throws RequestProcessingException
    {
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        // The query follows the last segment. The endpoint must come out as [a, b], and p1 and p2
        // as one-element lists of the raw text. The assertions compare whole lists, so an extra
        // value would fail them.
        Request request = new Request("a/b?p1=50&p2=a_b", new SimpleDocument());
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
        Assert.assertEquals(ListToolkit.convertToList(new String[]{"50"}), mock.received.get(0).getParameters().get("p1"));
        Assert.assertEquals(ListToolkit.convertToList(new String[]{"a_b"}), mock.received.get(0).getParameters().get("p2"));
    }

    @Test
    public void callHierarchyAsListWithExplicitParameters_SUCCESS() throws RequestProcessingException
    {
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        Request request = new Request("a/b",new SimpleDocument());
        // Numbers are stored in string form, so the mock sees "50".
        request.addParameter("p1", 50);
        request.addParameter("p2", "a_b");
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
        Assert.assertEquals(ListToolkit.convertToList(new String[]{"50"}), mock.received.get(0).getParameters().get("p1"));
        Assert.assertEquals(ListToolkit.convertToList(new String[]{"a_b"}), mock.received.get(0).getParameters().get("p2"));
    }

    @Test
    public void callHierarchyWithDoubleSetParameterAsString_SUCCESS() throws RequestProcessingException
    {
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        // A repeated name keeps both values under p1. The test checks membership, not order.
        Request request = new Request("a/b?p1=50&p1=hello", new SimpleDocument());
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
        List<String> p1 = mock.received.get(0).getParameters().get("p1");
        Assert.assertTrue(p1.contains("50"));
        Assert.assertTrue(p1.contains("hello"));
    }

    @Test
    public void callHierarchyAsListWithDoubleSetExplicitParameter_SUCCESS() throws RequestProcessingException
    {
        List<String> hierarchy = ListToolkit.convertToList(new String[]{"a", "b"});
        Request request = new Request("a/b",new SimpleDocument());
        request.addParameter("p1", 50);
        request.addParameter("p1", "a_b");
        this.client.process(request);
        Assert.assertEquals(hierarchy, mock.received.get(0).getEndpoint());
        List<String> p1 = mock.received.get(0).getParameters().get("p1");
        Assert.assertTrue(p1.contains("50"));
        Assert.assertTrue(p1.contains("a_b"));
    }

    /**
     * Puts a payload and a parameter on one POST, and both must arrive.
     */
    @Test
    public void payloadAndParameterReadoutOnPost_SUCCESS() throws RequestProcessingException
    {
        MutableDocument doc = new SimpleDocument();
        doc.put("myKey", "myValue");
        Request request = new Request(Request.POST, doc, "test");
        request.addParameter("p1", 50);
        Document response = this.client.process(request);
        Assert.assertEquals("myValue", this.mock.getFirstPayload().tryGetString(null, "myKey"));
        Assert.assertEquals("value", response.tryGetString("", "key"));
        List<String> p1 = mock.received.get(0).getParameters().get("p1");
        Assert.assertTrue(p1.contains("50"));
    }

    @Test
    public void repeatedPayloadAndParameterReadoutOnPost_SUCCESS() throws RequestProcessingException
    {
        // Fifty requests share one mock, so call i is received.get(i). This checks that payloads
        // and parameters are not mixed between successive calls. tryGetInt defaults to -1, which
        // no i equals.
        for(int i = 0; i < 50; i++) {
            MutableDocument doc = new SimpleDocument();
            doc.put("myKey", i);
            Request request = new Request(Request.POST, doc, "test");
            request.addParameter("p1", i);
            Document response = this.client.process(request);
            Assert.assertEquals(i, this.mock.received.get(i).getPayload().tryGetInt(-1, "myKey"));
            Assert.assertEquals("value", response.tryGetString("", "key"));
            List<String> p1 = mock.received.get(i).getParameters().get("p1");
            Assert.assertTrue(p1.contains(""+i));
        }
    }

    @Test
    public void clientWithBase_SUCCESS() throws RequestProcessingException
    {
    }

}
