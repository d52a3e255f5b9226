/*
 * Routes requests to named services by the first endpoint segment. add registers or removes a
 * service under a name. process looks up the first segment, hands that service a copy of the
 * request without the segment, and returns the document from its response. The name map is guarded
 * by its own lock.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFunnel extends DocumentRequestResponseService {

    private Map<String, RequestResponseService> map;

    public ServiceFunnel()
    {
        this.map = new HashMap<>();
    }


    public void add(String name, RequestResponseService service)
    {
        // The name is checked before the null case, so removal also needs a legal name. Passing a
        // null service unregisters the name.
        if (!StringToolkit.isLegalName(name, 1, false, false))
            throw new IllegalArgumentException(name + " is no legal name. Use letters and numbers only, and don't start on a number.");

        if (service == null)
        {
            synchronized (this.map)
            {
                this.map.remove(name);
            }
        }
        else {
            synchronized (this.map) {
                this.map.put(name, service);
            }
        }
    }

    @Override
    public Document process(Request request) throws RequestProcessingException
    {
        List<String> endpoint = request.getEndpoint();

        if (endpoint.isEmpty())
            throw new RequestProcessingException("A funnel is in effect, use endpoints to address the correct services.", request, null);

        String first = endpoint.get(0);

        RequestResponseService service;
        // Only the lookup holds the lock. The service runs outside it, so a slow call does not
        // block add.
        synchronized (this.map)
        {
            service = this.map.get(first);
        }

        if (service == null)
            throw new RequestProcessingException("Service " + first + " is unknown.", request, null);

        // For endpoint [users, 42] with "users" registered, that service receives [42] with the
        // same verb, payload, parameters and appendixes.
        List<String> shorterEndpoint = ListToolkit.sublist(endpoint, 1, endpoint.size());
        Request r = request.copyWithNewEndpoint(shorterEndpoint);

        return service.processRequest(r).getContentDocument();
    }
}
