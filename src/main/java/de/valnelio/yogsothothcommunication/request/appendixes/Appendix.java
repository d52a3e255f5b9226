package de.valnelio.yogsothothcommunication.request.appendixes;

/**
 * An appendix is an optional part of a request which will be executed before the rest
 * of the call. This is e.g. used to implement an Oauth-flow, which requires the request
 * to be scrambled in a special way.
 * <br>
 * Any appendix requires a (set of) executor for EACH request client type.
 * Custom appendixes and custom executors may be implemented for custom request clients.
 */
public interface Appendix {

	/**
	 * Makes the underlying request client send an error if it does
	 * not understand this appendix type.
	 * @return whether an exception shall be raised if this appendix
	 * is not understood.
	 */
	public boolean exceptionIfUnknown();

}
