/*
 * Sends one HTTP request per call to a fixed host and port and returns the response body, either
 * as a raw string or parsed into a JSON document. process(StringRequest) first builds the URL from
 * the configured base, the configured endpoint and the request's endpoint. It then collects
 * appendix executioners from the configuration and from the request and sorts them by timing. Each
 * executioner rewrites the URL and then adjusts the opened connection, and only after that is the
 * payload written and the reply read. process(Request) wraps a Request into a StringRequest, calls
 * the string path and maps every failure to RequestProcessingException; tryProcessRequest turns
 * those failures into a default supplied by the caller.
 */
package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.tools.ExecutionTiming;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.StringRequest;
import de.valnelio.yogsothothcommunication.request.StringRequestProcessingException;
import de.valnelio.yogsothothcommunication.request.appendixes.Appendix;
import de.valnelio.yogsothothcommunication.request.appendixes.OAuthAppendix;
import de.valnelio.yogsothothcommunication.request.http.appendixes.HttpAppendixExecutioner;
import de.valnelio.yogsothothcommunication.request.http.appendixes.HttpOAuthAppendixExecutioner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This class executes HTTP requests against the address given
 * in its configuration.
 */
public class HttpRequestClient extends DocumentRequestResponseService {

	private static Logger log = LoggerFactory.getLogger(HttpRequestClient.class);

	private String address;

	private int port;

	/**
	 * Own copy of config.endpointBase, never null; it is shared with callers through
	 * getEndpointBase.
	 */
	private List<String> base;

	/**
	 * Kept because endpoint, appendixes, timeouts and callHttps are read from it on every call, so
	 * later changes to those config fields affect later requests.
	 */
	private HttpRequestClientConfig config;

	private HostnameVerifier allHostsValid;

	private SSLContext allTrustingSSLContext;

	public HttpRequestClient(HttpRequestClientConfig config) {
		this.config = config;
		this.address = config.address;
		this.port = config.port;
		// A missing base becomes an empty list, so process can copy it without a null check.
		if (config.endpointBase == null) {
			this.base = new ArrayList<>(0);
		} else {
			this.base = new ArrayList<>(config.endpointBase);
		}

		if (config.callHttps && config.trustAllServerCertificates) {
			try {
				// Create a trust manager that does not validate certificate chains
		        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
		                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
		                    return null;
		                }
		                public void checkClientTrusted(X509Certificate[] certs, String authType) {
		                }
		                public void checkServerTrusted(X509Certificate[] certs, String authType) {
		                }
		            }
		        };

		        // Install the all-trusting trust manager
		        allTrustingSSLContext = SSLContext.getInstance("SSL");
		        allTrustingSSLContext.init(null, trustAllCerts, new SecureRandom());

		        this.allHostsValid = new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return true;
					}
		        };

			} catch (Exception e) {
				log.error("Failed to enable trusting all certificates.", e);
			}
		}
	}

	/**
	 * Fetches the endpoint which is always added before every request.
	 * This endpoint is taken from the configuration.
	 * Modifying the list returned by this method affects the rest of this service.
	 * @return the endpoint which is always added to the requests.
	 */
	public List<String> getEndpointBase() {
		return this.base;
	}

	/**
	 * Processes a request.<br>
	 * Please use {@link #process(Request)} or {@link #tryProcessRequest(Document, Request)}
	 * for your execution needs inside of de.ValneLio.YogSothothCommunication.
	 *
	 * @param request to send
	 * @return the response to the request as a string
	 * @throws StringRequestProcessingException if execution of the request fails
	 * @throws HttpStatusException if the request returned a status code outside the 2xx range
	 */
	public String process(StringRequest request) throws StringRequestProcessingException, HttpStatusException {
		// Copies the base so that adding the per-call segments never grows the shared list; the
		// segment order is base, configured endpoint, request endpoint.
		List<String> fullCall = new ArrayList<>(this.base);
		if (this.config.endpoint != null) {
			fullCall.addAll(this.config.endpoint);
		}
		fullCall.addAll(request.getEndpoint());

		List<HttpAppendixExecutioner> appendixExecutioners = new ArrayList<>();
		// Configuration appendixes are added before request appendixes, and List.sort is stable,
		// so executioners with equal timing keep this order.
		for (Appendix a : this.config.appendixes) {
			addAppendixExecutioner(a, appendixExecutioners, request);
		}
		for (Appendix a : request.getAppendixes()) {
			addAppendixExecutioner(a, appendixExecutioners, request);
		}
		appendixExecutioners.sort((a, b) -> ExecutionTiming.compare(a.getTiming(), b.getTiming()));

		// Each value of a key becomes its own pair, so {id=[1, 2]} yields id=1 and id=2.
		Map<String, List<String>> parameters = request.getParameters();
		List<String> pairs = new ArrayList<>(parameters.size());
		for (String key : parameters.keySet()) {
			for (String param : parameters.get(key)) {
				pairs.add(key + "=" + param);
			}
		}

		String call = this.config.callHttps ? "https://" : "http://";
		call += this.address;
		// A port of zero or below, such as the config default of -1, leaves the port out, so the
		// scheme's default port applies.
		if (this.port > 0) {
			call += ":";
			call += this.port;
		}
		// The separator is added only when it is missing, so an address that already ends in a
		// slash, with no port, does not get a double slash.
		if (!call.endsWith("/")) {
			call += "/";
		}
		call += ListToolkit.convertToString(fullCall, "/");
		if (!pairs.isEmpty()) {
			call += "?";
			call += ListToolkit.convertToString(pairs, "&");
		}

		log.debug("Attempting to make a {} request on {}.", request.getAction(), call);
		OutputStreamWriter writer = null;
		HttpURLConnection connection = null;
		try {
			// Executioners may rewrite the whole URL, so this must run before the URL object is
			// built; the debug log above shows the URL before any rewriting.
			for (HttpAppendixExecutioner executioner : appendixExecutioners) {
				call = executioner.workCall(call);
			}
			URL url = new URL(call);
			connection = (HttpURLConnection) url.openConnection();
			if (this.config.callHttps && this.config.trustAllServerCertificates) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(this.allTrustingSSLContext.getSocketFactory());
				httpsConnection.setHostnameVerifier(this.allHostsValid);
			}
			// Connection changes run after the connection is opened and before the method, headers
			// and timeouts below are set, so a setting made below replaces an executioner's value
			// for the same property.
			for (HttpAppendixExecutioner executioner : appendixExecutioners) {
				executioner.workConnection(connection);
			}

			connection.setRequestMethod(request.getAction().toString());
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Accept", "application/json");
			connection.setConnectTimeout(this.config.connectTimeoutMS);

			// Only these four actions are sent. Each case returns or throws, so control never
			// falls through into default, and any other action is rejected there.
			switch (request.getAction()) {
				case GET:
				case PUT:
				case POST:
				case DELETE:
					Map<String, List<String>> requestProperties;
					boolean mightTakeLonger = request.mightTakeLonger();
					// Content-Type must be set before getOutputStream connects. The request
					// properties are read before connecting because HttpURLConnection refuses to
					// report them once it is connected.
					if (request.getPayload() != null) {
						connection.setRequestProperty("Content-Type", request.getPayloadType());
						requestProperties = connection.getRequestProperties();
						writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
						String payload = request.getPayload();
						// A payload longer than 50000 characters forces the extended read timeout;
						// with the defaults, a 60000-character payload gets 60000 ms instead of
						// 10000 ms.
						if (!mightTakeLonger && payload.length() > 50000) {
							mightTakeLonger = true;
						}
						writer.write(payload);
						writer.flush();
					} else {
						requestProperties = connection.getRequestProperties();
					}
					if (mightTakeLonger) {
						connection.setReadTimeout(this.config.extendedSocketTimeoutMS);
					} else {
						connection.setReadTimeout(this.config.socketTimeoutMS);
					}

					int statusCode = connection.getResponseCode(); // request is being fired AND the response incoming at this point

					Map<String, List<String>> responseProperties = connection.getHeaderFields();
					log.debug("Request {} was be sent with the following properties: {}\n"
							+ "returned {} with the following headers: {}",
							request, requestProperties, statusCode, responseProperties);
					// Only 2xx counts as success; any other code, including a 3xx left unfollowed,
					// becomes an HttpStatusException carrying the server's error text.
					if (200 <= statusCode && statusCode <= 299) {
						String response;
						try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
							// Lines are joined with \n, so every line ending becomes \n and a
							// trailing newline is dropped.
							response = reader.lines().collect(Collectors.joining("\n"));
						}
						log.debug("Successfully finished {}.", request);
						return response;
					} else {
						String errorMessage;
						// getErrorStream can return null; the resulting exception is caught, and
						// its message, which may itself be null, is used as the error text.
						try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))) {
							errorMessage = reader.lines().collect(Collectors.joining("\n"));
						} catch (Exception e) {
							errorMessage = e.getMessage();
						}
						log.warn("Received message with status code {}: {}", statusCode, errorMessage);
						throw new HttpStatusException(statusCode, errorMessage);
					}
				default:
					throw new StringRequestProcessingException("Unknown action type: " + request.getAction(), request, null);
			}

		} catch (HttpStatusException | StringRequestProcessingException e) {
			// These are rethrown unchanged so the generic catch below does not wrap them.
			// Everything else, including URL, I/O and executioner failures, becomes a
			// StringRequestProcessingException that keeps the cause.
			throw e;
		} catch (Exception e) {
			throw new StringRequestProcessingException("Request execution failed unexpectedly: " + e.getMessage(), request, e);
		} finally {
			// The writer exists only when a payload was written; closing it also closes the
			// connection's output stream.
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					log.warn("Closing the output writer for {} failed.", request, e);
				}
			}
		}
	}

	/**
	 * Maps an appendix to its HTTP executioner, and OAuthAppendix is the only type recognised
	 * here. Other types are skipped when exceptionIfUnknown is false. Otherwise the call fails
	 * before any connection is made, because this runs before process enters its try block.
	 */
	private void addAppendixExecutioner(Appendix a, List<HttpAppendixExecutioner> list, StringRequest request)
					throws StringRequestProcessingException {
		if (a instanceof OAuthAppendix) {
			HttpAppendixExecutioner executioner = new HttpOAuthAppendixExecutioner((OAuthAppendix) a, request);
			list.add(executioner);
		} else if (a.exceptionIfUnknown()) {
			throw new StringRequestProcessingException("Unknown appendix: " + a, request, null);
		}
	}

	@Override
	public Document process(Request request) throws RequestProcessingException {
		// Checked before the try, so this message is not re-wrapped as an unexpected failure.
		if (request == null) {
			throw new RequestProcessingException("Can't process null request", null, null);
		}
		try {
			StringRequest stringRequest = new StringRequest(request);
			String response = process(stringRequest);
			try {
				Document resultDocument;
				// When StringToolkit.hasContent reports no content, an empty SimpleDocument is
				// returned instead of attempting a parse.
				if (StringToolkit.hasContent(response)) {
					resultDocument = JSONConverter.getDocument(response);
				} else {
					resultDocument = new SimpleDocument();
				}
				return resultDocument;
			} catch (Exception e) {
				throw new RequestProcessingException("Could not parse answer \'" + response + "\'.", request, e);
			}
		} catch (HttpStatusException e) {
			// The status code and the server's error text both go into the message.
			throw new RequestProcessingException("Request execution returned status code " + e.getStatusCode()
							+ ": " + e.getMessage(), request, e);
		} catch (StringRequestProcessingException e) {
			// Passes on the original cause instead of the string-level exception itself.
			throw new RequestProcessingException(e.getMessage(), request, e.getCause());
		} catch (Exception e) {
			throw new RequestProcessingException("Request execution failed unexpectedly: " + e.getMessage(), request, e);
		}
	}

	/**
	 * Every failure that process reports as RequestProcessingException becomes defaultResponse,
	 * logged at info level; defaultResponse is returned as given, even if it is null.
	 */
	public Document tryProcessRequest(Document defaultResponse, Request request) {
		try {
			return process(request);
		} catch (RequestProcessingException e) {
			log.info("Request execution failed, but that is squelched.", e);
			return defaultResponse;
		}
	}
}
