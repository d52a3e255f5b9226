/*
 * Runs the shared RequestTests suite through a ServiceFunnel that serves the mock under the name
 * "funnel". The client targets that name through its endpoint setting. Two extra tests check that
 * a wrong endpoint or no endpoint ends in a RequestProcessingException.
 */
package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.yogsothothcommunication.request.DocumentRequestResponseService;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;
import de.valnelio.yogsothothcommunication.request.RequestTests;
import de.valnelio.yogsothothcommunication.request.ServiceFunnel;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

public class HttpServiceFunnelTests extends RequestTests  {

	/**
	 * Differs from the port in HttpRequestTests, so the two suites do not share a server.
	 */
	private static final int PORT = 13833;
	private HttpRequestServer	server;
	
	@Override
	public DocumentRequestResponseService startup() {
		ServiceFunnel funnel = new ServiceFunnel();
		funnel.add("funnel", mock);
		server = new HttpRequestServer(PORT, funnel);
		server.start();
		HttpRequestClientConfig config = new HttpRequestClientConfig(PORT);
		config.poolTimeoutMS = 1000l;
		config.clientPoolSize = 2;
		// Without this endpoint the funnel cannot route the call; callWithoutFunnelEndpoint_FAIL
		// relies on that.
		config.endpoint = ListToolkit.convertToList("funnel");
		return new HttpRequestClient(config);
	}

	@After
	public void cleanup() {
		server.stop();
	}
	
	/**
	 * The assertions after process only run if no exception is thrown, so the test passes only
	 * through the expected exception.
	 */
	@Test (expected = RequestProcessingException.class)
	public void callOnFalseEndpoint_FAIL() throws RequestProcessingException {
		HttpRequestClientConfig config = new HttpRequestClientConfig(PORT);
		config.poolTimeoutMS = 1000l;
		config.clientPoolSize = 2;
		// "fooBar" is not registered in the funnel, so the request has no service to reach.
		config.endpoint = ListToolkit.convertToList("fooBar");
		DocumentRequestResponseService service = new HttpRequestClient(config);
		Document result = service.process(new Request("test"));
		Assert.assertEquals("value", result.tryGetString("x", "key"));
		Assert.assertEquals(1, mock.received.size());
	}
	
	@Test (expected = RequestProcessingException.class)
	public void callWithoutFunnelEndpoint_FAIL() throws RequestProcessingException {
		HttpRequestClientConfig config = new HttpRequestClientConfig(PORT);
		config.poolTimeoutMS = 1000l;
		config.clientPoolSize = 2;
		DocumentRequestResponseService service = new HttpRequestClient(config);
		Document result = service.process(new Request("test"));
		Assert.assertEquals("value", result.tryGetString("x", "key"));
		Assert.assertEquals(1, mock.received.size());
	}

}
