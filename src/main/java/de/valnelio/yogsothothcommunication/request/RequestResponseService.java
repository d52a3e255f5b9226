/*
 * Contract for anything that turns a Request into a Response.
 */
package de.valnelio.yogsothothcommunication.request;

import de.valnelio.yogsothothcommunication.response.Response;

public interface RequestResponseService {

    public Response processRequest(Request request) throws RequestProcessingException;


}
