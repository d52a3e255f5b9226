/*
 * Integration tests that run the interface abstraction over HTTP. Before each test, an HTTP server
 * on a fixed port hosts an InterfaceAbstractionServer around an Abstracted instance. A client
 * proxy for the same interface talks to it through a pooled HttpRequestClient. Each test calls
 * methods on the proxy and checks the values or exceptions that come back. The server is stopped
 * after each test so the port is free for the next one.
 */
package de.valnelio.yogsothothcommunication.request.abstraction;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestAction;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClient;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestClientConfig;
import de.valnelio.yogsothothcommunication.request.http.HttpRequestServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestAbstractionTests {

    private static final int PORT = 13841;

    /**
     * Static so the server-side Abstracted and the test see one counter. It persists across tests,
     * so each test compares against the value it read before calling.
     */
    private static int emptyCallCount = 0;

    private HttpRequestServer httpServer;
    private InterfaceAbstractionClient<AbstractionMock> client;
    private InterfaceAbstractionServer<AbstractionMock> server;

    @Before
    public void startup(){
        this.server = new InterfaceAbstractionServer<AbstractionMock>(new Abstracted(6, ListToolkit.convertToList("a", "b")), AbstractionMock.class);
        this.httpServer = new HttpRequestServer(PORT, server);
        this.httpServer.start();
        HttpRequestClientConfig config = new HttpRequestClientConfig(PORT);
        // Pool of two connections, waiting up to one second for a free one; the stress test runs
        // through this pool.
        config.poolTimeoutMS = 1000;
        config.clientPoolSize = 2;
        this.client = new InterfaceAbstractionClient<>(new HttpRequestClient(config), AbstractionMock.class);
    }

    @Test
    public void IntegerCall_SUCCESS(){
        int result = client.call().getInt();

        Assert.assertEquals(6, result);
    }

    @Test
    public void callWithoutRetries_SUCCESS(){
        // Zero retries still means one attempt, since the client uses max(1, retries).
        client.setRetries(0);

        Assert.assertEquals(6, client.call().getInt());
    }

    @Test
    public void callWithParameters_SUCCESS(){
        // Integer division on the server: 5 / 2 = 2.
        int result = client.call().divide(5, 2);

        Assert.assertEquals(2, result);
    }

    @Test
    public void explicitCallWithIntegers_SUCCESS() throws RequestProcessingException {
        // Bypasses the proxy and sends a raw POST document with explicitly encoded parameters
        // instead of serialized ones. It then reads the plain explicitReturn field of the
        // response.
        MutableDocument call = new SimpleDocument();
        call.put("method", "divide");
        call.put("explicitParameters", new ArrayList<>(ListToolkit.convertToList(5, 2)));
        Document result = new HttpRequestClient(new HttpRequestClientConfig(PORT)).process(new Request(RequestAction.POST, call));

        Assert.assertEquals(2, result.tryGetInt(0, "explicitReturn"));
    }

    @Test
    public void callWithNullParameter_SUCCESS(){
        // Passes when the null second argument travels as a String parameter and the call returns
        // without an exception.
        client.call().doNothing(2, null);
    }

    @Test
    public void listCall_SUCCESS(){
        List<String> result = client.call().getList();

        Assert.assertEquals(2, result.size());
        Assert.assertEquals("a", result.get(0));
        Assert.assertEquals("b", result.get(1));
    }

    @Test
    public void documentCall_SUCCESS(){
        // The 5 is boxed to Integer and cast to Serializable on the server before it is put into
        // the document.
        Document result = client.call().getDocument("key", 5);

        Assert.assertEquals(5, result.tryGetInt(0, "key"));
    }

    @Test
    public void voidCall_SUCCESS(){
        int before = emptyCallCount;
        client.call().emptyCall();
        Assert.assertEquals(before + 1, emptyCallCount);
    }

    @Test
    public void repeatedCall_SUCCESS(){
        int before = emptyCallCount;
        // The counter must rise by exactly 10, one per call.
        for(int i = 0; i < 10; i++){
            client.call().emptyCall();

        }
        Assert.assertEquals(before + 10, emptyCallCount);
    }

    @Test(expected = ArithmeticException.class)
    public void remoteExceptionCall_FAIL(){
        // Division by zero throws ArithmeticException on the server. It comes back serialized and
        // the client rethrows it unchanged, which the expected attribute checks.
        client.call().divide(8, 0);
    }

    @Test
    public void remoteListDoesNotChange_SUCCESS(){
        // Removing from the returned list must leave the server's list intact, since the second
        // call still yields both elements.
        List<String> list = client.call().getList();
        list.remove(1);
        List<String> result = client.call().getList();

        Assert.assertEquals(1, list.size());
        Assert.assertEquals(2, result.size());
        Assert.assertEquals("a", result.get(0));
        Assert.assertEquals("b", result.get(1));
    }

    @Test
    public void surviveStress_SUCCESS() throws Throwable {
        long start = TimeToolkit.now();
        // Passes if none of the 50000 sequential calls throws; the elapsed time is only printed.
        int attempts = 50000;
        for(int i = 0; i < attempts; i++){
            client.call().doNothing(2, "Wurst");
            System.err.println("Try " + i);
        }
        long end = TimeToolkit.now();
        long stressMs = end-start;
        System.out.println("Took " + stressMs + " ms");
    }

    @After
    public void cleanup(){
        this.httpServer.stop();
    }

    private interface AbstractionMock {
        int getInt();

        int divide(int a, int b);

        List<String> getList();

        Document getDocument(String key, Object value);

        void emptyCall();

        void doNothing(int a, String b);
    }

    /**
     * Non-static inner class holding the values the server returns; getList hands out its own list
     * object on every call.
     */
    private class Abstracted implements AbstractionMock {

        private int myInt;
        private List<String> myList;

        public Abstracted(int i, List<String> myList){
            this.myInt = i;
            this.myList = myList;
        }


        @Override
        public int getInt(){
            return this.myInt;
        }

        @Override
        public int divide(int a, int b){
            return a/b;
        }

        @Override
        public List<String> getList(){
            return this.myList;
        }

        @Override
        public Document getDocument(String key, Object value){
            MutableDocument doc = new SimpleDocument();
            doc.put(key, (Serializable )value);
            return doc;
        }

        @Override
        public void emptyCall(){
            emptyCallCount++;
        }

        @Override
        public void doNothing(int a, String b){

        }
    }
}
