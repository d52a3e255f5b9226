package de.valnelio.yogsothothcommunication.request.http;

/**
 * This exception is thrown whenever the server replies with a status code
 * that marks a failure. Status codes between 200 and 299 aren't a failure.
 *
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 2642086513192598651L;

	private int statusCode;

	public HttpStatusException(int statusCode, String message) {
		super(message);
		// Any 2xx code is rejected, so an instance always carries a failure status, e.g. 404 is
		// accepted and 204 throws IllegalArgumentException.
		if (statusCode >= 200 && statusCode < 300)
			throw new IllegalArgumentException("Status codes between 200 and 299 aren't a failure!");
		this.statusCode = statusCode;
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

}
