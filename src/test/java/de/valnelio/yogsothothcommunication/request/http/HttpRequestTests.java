/*
 * Runs the shared RequestTests suite over HTTP against an HttpRequestServer on a fixed port, using
 * a pooled HttpRequestClient. It adds tests for a non-ASCII payload, single- and multi-threaded
 * load, a server restart and the OAuth signature. The mock and client fields come from the base
 * class: startup wires the mock into the server and returns the client.
 */
package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.azatothbasic.document.MutableDocument;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.RequestTests;
import de.valnelio.yogsothothcommunication.request.StringRequest;
import de.valnelio.yogsothothcommunication.request.appendixes.OAuthAppendix;
import de.valnelio.yogsothothcommunication.request.appendixes.support.OAuthRealmStrategy;
import de.valnelio.yogsothothcommunication.request.http.appendixes.HttpOAuthAppendixExecutioner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class HttpRequestTests extends RequestTests {

	private static final int PORT = 13821;
	private HttpRequestServer	server;
	@Override
	public DocumentRequestResponseService startup() {
		server = new HttpRequestServer(PORT, mock);
		server.start();
		HttpRequestClientConfig config = new HttpRequestClientConfig(PORT);
		// A short pool timeout with only two pooled clients makes pool contention show up quickly
		// under the load tests.
		config.poolTimeoutMS = 1000l;
		config.clientPoolSize = 2;
		return new HttpRequestClient(config);
	}
	
	@Test
	public void nonAsciiPayload_SUCCESS() throws RequestProcessingException {
		MutableDocument doc = new SimpleDocument();
		doc.put("name", "Grüße €");
		client.process(new Request(Request.POST, doc, "test"));
		Assert.assertEquals("Grüße €", mock.getFirstPayload().tryGetString(null, "name"));
	}

	private static final int HEAVY_LOAD_CALLS = 50000;
	@Test
	public void surviveHeavyLoadTest_SUCCESS() throws RequestProcessingException {
		Request request = new Request("test");
		for (int i=0;  i < HEAVY_LOAD_CALLS; i++) {
			client.process(request);
			System.err.println("Heavy load: " + i + " done");
		}
	}
	
	/**
	 * Guards heavyLoadDone, heavyLoadMS and heavyLoadException, which every worker thread updates.
	 */
	private Object heavyLoadLock = new Object();
	private long heavyLoadMS;
	private int heavyLoadDone;
	private Exception heavyLoadException;
	private static final int HEAVY_LOAD_THREADS = 10;
	@Test
	public void surviveHeavyLoadMultithreadedTest_SUCCESS() throws Exception {
		this.heavyLoadMS = 0;
		heavyLoadDone = 0;
		for (int i=0; i < HEAVY_LOAD_THREADS; i++) {
			Thread t = new Thread(() -> {
				this.executeHeavyLoad();
			});
			// Daemon threads cannot keep the JVM alive if the test ends before they finish.
			t.setDaemon(true);
			t.start();
		}
		long done = 0l;
		// Integer division followed by multiplication gives exactly the total the workers add:
		// 50000 / 10 = 5000, times 10 = 50000.
		long times = HEAVY_LOAD_CALLS / HEAVY_LOAD_THREADS;
		times *= HEAVY_LOAD_THREADS;
		// Polls every 100 ms until the workers report all calls. A worker exception does not stop
		// the polling; it is rethrown only afterwards.
		while (done < times) {
			TimeToolkit.sleep(100l);
			synchronized (heavyLoadLock) {
				done = heavyLoadDone;
			}
		}
		if (heavyLoadException != null) {
			throw heavyLoadException;
		}
		// heavyLoadMS sums each thread's own duration, so this is thread time per call, not
		// wall-clock time.
		double msPerCall = this.heavyLoadMS;
		msPerCall /= (double)(times);
		String text = "Multithreaded calls did ";
		text += times;
		text += " calls in ";
		text += heavyLoadMS;
		text += " ms, that are ";
		text += new DecimalFormat("#.##").format(msPerCall);
		text += " ms per call.";
		System.err.println(text);
	}
	
	private void executeHeavyLoad() {
		Request request = new Request("test");
		int times = HEAVY_LOAD_CALLS / HEAVY_LOAD_THREADS;
		Exception exception = null;
		long start = TimeToolkit.now();
		for (int i=0;  i < times; i++) {
			try {
				client.process(request);
			} catch (Exception e) {
				// Only the last failure of each thread is kept, and the loop carries on with the
				// remaining calls.
				exception = e;
			}
		}
		long end = TimeToolkit.now();
		synchronized (heavyLoadLock) {
			heavyLoadDone += times;
			heavyLoadMS += (end-start);
			if (exception != null) {
				heavyLoadException = exception;
			}
		}
	}
	
	@Test
	public void restartedServerAnswers_SUCCESS() throws RequestProcessingException {
		// Stops and starts the same server instance to check that the existing client still gets
		// the mock's answer.
		server.stop();
		server.start();
		Assert.assertEquals("value", client.process(new Request("test")).tryGetString("", "key"));
	}

	@Test
	public void oauthSignatureFollowsTheSpecification_SUCCESS() throws Exception {
		// RFC 5849 3.4.1: all parameters, also empty ones, joined by "&" and encoded as one string
		String call = "http://localhost:" + PORT + "/test?b=2&a=";
		// NO_REALM falls into the default branch, so no realm is added to the header.
		OAuthAppendix appendix = new OAuthAppendix(OAuthRealmStrategy.NO_REALM, "key", "secret", "token", "tokensecret");
		HttpOAuthAppendixExecutioner executioner = new HttpOAuthAppendixExecutioner(appendix, new StringRequest(new Request("test")));
		executioner.workCall(call);
		// A connection with no-op networking methods only stores request properties, so the header
		// can be read back without a server.
		HttpURLConnection connection = new HttpURLConnection(new URL(call)) {
			public void connect() {}
			public void disconnect() {}
			public boolean usingProxy() { return false; }
		};
		executioner.workConnection(connection);
		String header = connection.getRequestProperty("Authorization");
		// The sorted order is a=, b=2, then the oauth keys. Nonce and timestamp are random or
		// time-based, so they are read back from the header.
		String parameters = "a=&b=2&oauth_consumer_key=key&oauth_nonce=" + headerValue(header, "oauth_nonce")
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + headerValue(header, "oauth_timestamp")
				+ "&oauth_token=token&oauth_version=1.0";
		String base = "GET&" + URLEncoder.encode("http://localhost:" + PORT + "/test", StandardCharsets.UTF_8) + "&"
				+ URLEncoder.encode(parameters, StandardCharsets.UTF_8);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("secret&tokensecret".getBytes(), "HmacSHA1"));
		Assert.assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes())), headerValue(header, "oauth_signature"));
	}

	/**
	 * Returns the text between key=" and the next quote: from oauth_nonce="abc", it returns abc.
	 */
	private static String headerValue(String header, String key) {
		String value = header.substring(header.indexOf(key + "=\"") + key.length() + 2);
		return value.substring(0, value.indexOf("\""));
	}

	/**
	 * Frees the port after each test, so the next startup can bind it again.
	 */
	@After
	public void cleanup() {
		server.stop();
	}
	
}
