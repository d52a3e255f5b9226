package de.valnelio.yogsothothcommunication.request.http.appendixes;

import de.valnelio.azatothbasic.tools.ExecutionTiming;
import de.valnelio.yogsothothcommunication.request.appendixes.support.AppendixExecutionException;

import java.net.HttpURLConnection;

/**
 * Applies an appendix to an http call. By default it changes neither the call nor the connection.
 *
 */
public abstract class HttpAppendixExecutioner {
	
	/**
	 * The timing dictates the phase in which the appendix execution should occur. Most executions are arbitrary,
	 * but some might have specific times they want to be executed at.
	 * 
	 * @return the timing that dictates when the appendix should be processed
	 */
	public ExecutionTiming getTiming() {
		// Appendices without an ordering need keep this default.
		return ExecutionTiming.ARBITRARILY;
	}
	
	/**
	 * This call approach allows to modify the url. This is handy for adding new request parameters.
	 * 
	 * In case of doubt, an url should only be modified for additional parameters. Most appendices will do no work in this section.
	 * 
	 * @param call the call url for this request.
	 * @return the modified call url for this request
	 * @throws AppendixExecutionException if something could not be processed
	 */
	public String workCall(String call) throws AppendixExecutionException {
		// The default leaves the call unchanged; subclasses return the call to use instead.
		return call;
	}
	
	/**
	 * Makes work on the connection, for example by adding request headers.
	 * It allows vigorous manipulation of the procedure and should be handled with care.
	 * 
	 * @param connection the connection that will be used for the call
	 * @throws AppendixExecutionException if something could not be processed
	 */
	public void workConnection(HttpURLConnection connection) throws AppendixExecutionException {}
	
}
