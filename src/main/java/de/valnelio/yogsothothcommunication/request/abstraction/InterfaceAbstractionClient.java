/*
 * Turns calls on a Java interface into remote requests. A dynamic proxy is built once in the
 * constructor and routes every method call to invoke, which retries singleInvoke on
 * request-processing failures. singleInvoke packs the method name and arguments into a document
 * and sends it through the shared service while holding that service's lock. It then either
 * rethrows a deserialized remote exception or returns the deserialized return value.
 */
package de.valnelio.yogsothothcommunication.request.abstraction;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.ObjectToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public final class InterfaceAbstractionClient<I> {

    /**
     * Proxy handed out by call; the same object is returned every time.
     */
    private I instance;
    private DocumentRequestResponseService service;
    private Class<I> clazz;
    private int retries;


    public InterfaceAbstractionClient(DocumentRequestResponseService service, Class<I> clazz) {
        this.service = service;
        // The check is needed because Proxy can only implement interfaces.
        if(!clazz.isInterface()){
            throw new IllegalArgumentException(clazz + " is no interface.");

        }
        this.clazz = clazz;

        // Default number of attempts per call.
        this.retries = 3;

        this.instance = buildInstance();
    }

    public synchronized void setRetries(int retries) {
        this.retries = retries;
    }

    public int getRetries(){
        return this.retries;
    }

    @SuppressWarnings("unchecked")
    private I buildInstance(){
        ClassLoader cl = InterfaceAbstractionClient.class.getClassLoader();
        Class[] interfaces = new Class[] {this.clazz};
        // Every method called on the proxy, including equals, hashCode and toString, which Proxy
        // also forwards, ends up in invoke.
        Object object = Proxy.newProxyInstance(cl, interfaces, (proxy, method, args) -> invoke(proxy, method, args));
        return (I) object;
    }

    public I call(){
        return this.instance;

    }

    private Object invoke(Object proxy, Method calledMethod, Object[] callArguments) throws Throwable {

        // Zero or negative retries still give one attempt: setRetries(0) yields max(1, 0) = 1.
        // With the default of 3, a call fails only after three RequestProcessingExceptions,
        // pausing 10 ms after each.
        int triesLeft = Math.max(1, getRetries());
        RequestProcessingException last = null;
        while(triesLeft > 0){
            try{
                return singleInvoke(proxy, calledMethod, callArguments);
            }catch(RequestProcessingException e){
                triesLeft--;
                last = e;
                TimeToolkit.sleep(10);
                continue;
            }catch(Throwable t){
                throw t;
            }
        }
        // last is non-null here because the loop runs at least once and only leaves after a caught
        // RequestProcessingException.
        throw last;
    }

    private Object singleInvoke(Object proxy, Method calledMethod, Object[] callArguments) throws Throwable {

        // Build the requested document.
        Document requestDocument = buildRequestDocument(calledMethod, callArguments);

        // Build the request.
        Request request = new Request(requestDocument);

        // Schedule and wait for execution of the request
        Document resultDocument;
        // Requests made through clients that lock the same service object are sent one at a time.
        synchronized (this.service) {
            resultDocument = this.service.processRequest(request).getContentDocument();
        }

        // Check if we ran into an exception...
        if (resultDocument.has(AbstractionKeys.KEY_RESPONSE_SERIALIZED_EXCEPTION)) {
            // A response carrying a serialized exception takes precedence over any return value.
            // If that payload can't be deserialized or isn't a Throwable, a RuntimeException wraps
            // the parse failure, and that failure is not retried.
            Throwable foundException;
            try {
                String serialized = resultDocument.getString(AbstractionKeys.KEY_RESPONSE_SERIALIZED_EXCEPTION);
                Object found = ObjectToolkit.deserialize(serialized);
                foundException = (Throwable) found;
            } catch (Throwable t) {
                throw new RuntimeException("Remote operation seems to have run into an exception which can't be parsed. Processing Exception: " + t.getClass() + " => " + t.getMessage(), t);
            }
            // The remote exception is thrown from the proxy as is. A checked exception that the
            // interface method does not declare reaches the caller wrapped by Proxy in an
            // UndeclaredThrowableException.
            throw foundException;
        }

        String serialized = resultDocument.getString(AbstractionKeys.KEY_RESPONSE_SERIALIZED_RETURN);
        // For void methods the proxy discards this value.
        Object response = ObjectToolkit.deserialize(serialized);

        return response;
    }

    private Document buildRequestDocument(Method calledMethod, Object[] callArguments) {
        MutableDocument doc = new SimpleDocument();

        doc.put(AbstractionKeys.KEY_METHOD, calledMethod.getName());

        // Proxy passes null, not an empty array, for methods without parameters; the empty
        // parameter list is still stored.
        int argumentCount = (callArguments == null) ? 0 : callArguments.length;

        ArrayList<Document> parameters = new ArrayList<Document>(argumentCount);

        if (argumentCount > 0) {
            int index = 0;
            // index follows the argument position so that a null can be matched to its declared
            // parameter type. For example, doNothing(2, null) sends java.lang.Integer for the
            // boxed 2 and java.lang.String for the null.
            for (Object argument : callArguments) {
                // a null argument is sent under the type the method declares for it
                String className = (argument == null) ? calledMethod.getParameterTypes()[index].getName() : argument.getClass().getName();
                index++;
                // An argument that does not implement Serializable fails here with a
                // ClassCastException before anything is sent.
                AbstractParameter parameter = new AbstractParameter(className, (Serializable) argument);
                parameters.add(parameter);
            }
        }
        doc.put(AbstractionKeys.KEY_SERIALIZED_PARAMETERS, parameters);

        return doc;
    }

}
