/*
 * Mutable settings read by HttpRequestClient: target address and port, path segments, timeouts in
 * milliseconds, HTTPS flags and the appendixes applied to every call. The client copies address,
 * port and endpointBase once at construction. It reads endpoint, appendixes, timeouts and
 * callHttps from this object on each request.
 */
package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.yogsothothcommunication.request.appendixes.Appendix;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestClientConfig {

	public HttpRequestClientConfig(int port) {
		this.port = port;
	}

	public HttpRequestClientConfig() {
		this(-1);
	}

	public String address = "127.0.0.1";

	public List<String> endpoint = null;

	public int port;

	public List<String> endpointBase = null;

	public long poolTimeoutMS = 1000;

	public long poolClientDecayMS = 60000;

	public int clientPoolSize;

	public int socketTimeoutMS = 10000; // 10 sec

	public int extendedSocketTimeoutMS = 60000; // 1 min

	public int connectTimeoutMS = 5000; // 5 sec

	public boolean callHttps = false;

	public boolean trustAllServerCertificates = false;

	public List<Appendix> appendixes = new ArrayList<>();
}
