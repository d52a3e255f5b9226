package de.valnelio.yogsothothcommunication.response;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.yogsothothcommunication.request.Request;

import java.io.InputStream;

/**
 * A response the service returned.
 */
public class Response {

	/**
	 * The type for string content.
	 */
	public static final int TYPE_STRING = 0;

	/**
	 * The type for document content.
	 */
	public static final int TYPE_DOCUMENT = 1;

	/**
	 * The type for stream content.
	 */
	public static final int TYPE_STREAM = 2;

	
	/**
	 * The response type.
	 */
	private int type;
	
	/**
	 * The string of the response.
	 */
	private String contentString;
	
	/**
	 * The structured document the response is.
	 */
	private Document contentDocument;
	
	/**
	 * The stream the response is in.
	 */
	private InputStream contentStream;
	
	/**
	 * The mime type of the stream.
	 */
	private String mimeType;
	
	/**
	 * The original request this response belongs to.
	 */
	private Request originalRequest;
	
	/**
	 * Creates a new response.
	 *
	 * @param originalRequest the original request object to get any relevant information from.
	 * @param response the string the service returned.
	 */
	public Response(Request originalRequest, String response) {
		// Each constructor sets only the content field of its own type. The other content fields
		// stay null, so check getType() before choosing a getter.
		type = TYPE_STRING;
		this.originalRequest = originalRequest;
		this.contentString = response;
	}

	/**
	 * Creates a new response.
	 *
	 * @param originalRequest the original request object to get any relevant information from.
	 * @param response the document the service returned.
	 */
	public Response(Request originalRequest, Document response) {
		type = TYPE_DOCUMENT;
		this.originalRequest = originalRequest;
		this.contentDocument = response;
	}
	
	/**
	 * Creates a new response.
	 *
	 * @param originalRequest the original request object to get any relevant information from.
	 * @param response the stream the service returned.
	 * @param mimeType the mime type of the stream.
	 */
	public Response(Request originalRequest, InputStream response, String mimeType) {
		// mimeType is set only here, so string and document responses return null from
		// getMimeType().
		type = TYPE_STREAM;
		this.originalRequest = originalRequest;
		this.contentStream = response;
		this.mimeType = mimeType;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the contentString
	 */
	public String getContentString() {
		return contentString;
	}

	/**
	 * @return the contentDocument
	 */
	public Document getContentDocument() {
		return contentDocument;
	}

	/**
	 * @return the contentStream
	 */
	public InputStream getContentStream() {
		return contentStream;
	}

	/**
	 * @return the originalRequest
	 */
	public Request getOriginalRequest() {
		return originalRequest;
	}

	/**
	 * @return the mimeType of the stream.
	 */
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public String toString() {
		String s = "Response of type ";
		// TYPE_STRING and any other type print the string content.
		switch (getType()) {
		case TYPE_DOCUMENT:
			s += "document:\n";
			s += contentDocument.toString();
			break;
		case TYPE_STREAM:
			// The stream is not read here, so printing a response leaves its content unconsumed.
			s += "stream (content can't be displayed)";
			break;
		default:
			s += "string: ";
			s += contentString;
			break;
		}
		return s;
	}
	
}
