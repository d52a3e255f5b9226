/*
 * Serves incoming HTTP calls on localhost through Undertow and hands each one to a
 * RequestResponseService. handleRequest moves work off the I/O thread and reads the whole body as
 * UTF-8. handleCall turns the method, path, JSON body, addresses and query parameters into a
 * Request and calls the service. It writes the Response back as a rendered document, a byte stream
 * or a plain string. Per-action document renderers live in a map guarded by this object's lock,
 * because calls run on worker threads while parsers may change. start and stop build and tear down
 * the single Undertow instance.
 */
package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.json.JSONConverter;
import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestAction;
import de.valnelio.yogsothothcommunication.request.RequestResponseService;
import de.valnelio.yogsothothcommunication.response.Response;
import de.valnelio.yogsothothcommunication.response.ResponseDocumentParser;

import io.undertow.Undertow;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.util.Headers;
import io.undertow.util.StatusCodes;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class HttpRequestServer implements HttpHandler {

	private Logger log;

	private RequestResponseService service;

	private final int port;

	private Undertow server;

	private Map<RequestAction, ResponseDocumentParser> parsers;

	public HttpRequestServer(int port, RequestResponseService service) {
		this.log = LoggerFactory.getLogger(HttpRequestServer.class);
		this.port = port;
		this.service = service;
		this.parsers = new HashMap<>();
	}

	/**
	 * A null parser removes the entry, so that action falls back to JSON output.
	 */
	public synchronized void putDocumentParserForResponses(RequestAction actionType, ResponseDocumentParser parser) {
		if (parser == null) {
			this.parsers.remove(actionType);
		} else {
			this.parsers.put(actionType, parser);
		}
	}

	private synchronized ResponseDocumentParser getParser(RequestAction actionType) {
		if (this.parsers.containsKey(actionType)) {
			return this.parsers.get(actionType);
		}
		// Fallback for actions with no registered parser: the document is written as JSON text.
		return doc -> JSONConverter.getJSON(doc);
	}

	@Override
	public void handleRequest(HttpServerExchange exchange) throws Exception {
		// Handling blocks on the body, the service and possibly stream copying, so it moves to a
		// worker thread; dispatch calls this method again there.
		if (exchange.isInIoThread()) {
			exchange.dispatch(this);
			return;
		}
		exchange.getRequestReceiver().receiveFullString((innerExchange, data) -> {
			handleCall(exchange, data);
		}, (innerExchange, e) -> {
			// A failed body read ends the call with 500 and the exception message.
			this.log.debug("Incoming request failed. Request: {} {}", innerExchange.getRequestMethod(), innerExchange.getRequestPath(), e);
			exchange.setStatusCode(StatusCodes.INTERNAL_SERVER_ERROR);
			exchange.getResponseSender().send(e.getMessage());
		}, StandardCharsets.UTF_8);
	}

	private void handleCall(HttpServerExchange exchange, String data) {
		String method = exchange.getRequestMethod().toString();
		String path = exchange.getRequestPath();

		// Only one leading slash is removed, so /a/b becomes a/b and //a becomes /a.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		this.log.info("Processing request {} {} with payload {}", method, path, data);

		RequestAction action;
		try {
			// Any method name that is not a RequestAction, compared in upper case, gets 501 and
			// never reaches the service.
			action = RequestAction.valueOf(method.toUpperCase());
		} catch (Exception e) {
			exchange.setStatusCode(StatusCodes.NOT_IMPLEMENTED);
			exchange.getResponseSender().send("Please only use GET, DELETE, PUT, POST or PATCH");
			return;
		}

		try {
			Document payload;
			// An empty body gives a null payload; a non-empty body must be JSON, or the parse
			// error ends as a 500 below.
			if (StringToolkit.hasContent(data)) {
				payload = JSONConverter.getDocument(data);
			} else {
				payload = null;
			}

			Request request = new Request(action, path, payload);
			// The receiver is this server's local address and the sender is the caller's; either
			// is left unset when Undertow reports none.
			InetSocketAddress receiver = exchange.getDestinationAddress();
			if (receiver != null) {
				request.setReceiver(new HttpPlayer(receiver));
			}
			InetSocketAddress sender = exchange.getSourceAddress();
			if (sender != null) {
				request.setSender(new HttpPlayer(sender));
			}

			Map<String, Deque<String>> parameters = exchange.getQueryParameters();
			for (String key : parameters.keySet()) {
				Deque<String> q = parameters.get(key);
				// Draining with removeFirst adds every repeated value in order and empties the
				// exchange's own deques.
				while (!q.isEmpty()) {
					request.addParameter(key, q.removeFirst());
				}
			}

			Response response = this.service.processRequest(request);
			if (response == null) {
				exchange.setStatusCode(StatusCodes.INTERNAL_SERVER_ERROR);
				exchange.getResponseSender().send("service responded with null. This should never happen!");
				return;
			}

			InputStream inputStream;
			OutputStream outputStream = null;
			// Any type other than 1 and 2 is sent as the response's string content.
			switch (response.getType()) {
				case 1:
					// document content, rendered by the parser registered for the action
					ResponseDocumentParser parser = getParser(action);
					String message = parser.parseString(response.getContentDocument());
					exchange.getResponseSender().send(message);
					break;
				case 2:
					// stream content, copied straight to the response
					exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, response.getMimeType());
					inputStream = response.getContentStream();
					try {
						// startBlocking is needed before getOutputStream can hand out a blocking
						// stream; this works because the handler already runs on a worker thread.
						exchange.startBlocking();
						outputStream = exchange.getOutputStream();
						inputStream.transferTo(outputStream);
					} finally {
						// Both streams are closed in finally with errors ignored, so a failed copy
						// still closes the service's input stream.
						try {
							outputStream.close();
						} catch (Exception e) {}
						try {
							inputStream.close();
						} catch (Exception e) {}
					}
					break;
				default:
					exchange.getResponseSender().send(response.getContentString());
					break;
			}

		} catch (Exception e) {
			try {
				exchange.setStatusCode(StatusCodes.INTERNAL_SERVER_ERROR);
				String message = e.getMessage();
				// A null exception message is replaced with the exception class, so the 500 body
				// names what failed.
				if (message == null) {
					message = "unknown cause; exception type is " + String.valueOf(e.getClass());
				}
				exchange.getResponseSender().send(message);
			} catch (Exception ex) {
				// If sending the error body fails as well, only the status code is set.
				exchange.setStatusCode(StatusCodes.INTERNAL_SERVER_ERROR);
			}
		}
	}

	public synchronized void start() {
		if (this.server == null) {
			// Binds only to localhost on the configured port; calling start again while the server
			// is running does nothing.
			this.server = Undertow.builder().addHttpListener(this.port, "localhost")
											.setHandler(this)
											.build();
			this.server.start();
		}
	}

	public synchronized void stop() {
		if (this.server != null) {
			this.server.stop();
			// Clearing the field lets a later start build a new server.
			this.server = null;
		}
	}
}
