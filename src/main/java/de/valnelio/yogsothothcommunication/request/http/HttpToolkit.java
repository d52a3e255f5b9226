package de.valnelio.yogsothothcommunication.request.http;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.yogsothothcommunication.request.Request;
import de.valnelio.yogsothothcommunication.request.RequestProcessingException;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * This toolkit contains several methods that can help with the processing of data over http.
 *
 */
public class HttpToolkit {

	/**
	 * Encodes a string with UTF-8 for use inside a URL
	 * @param str the string to encode
	 * @throws UnsupportedEncodingException In case of problems with the charset
	 * @return the encoded string
	 */
	public static String encodeForURL(String str) throws UnsupportedEncodingException {
		// URLEncoder uses form encoding, so a space becomes "+".
		return URLEncoder.encode(str, "UTF-8");
	}
	
	/**
	 * Reads the whole response into memory before returning; an empty response gives a zero-length
	 * array.
	 */
	public static byte[] readFromURL(String address) throws IOException {
		URL url = new URL(address);
		InputStream in = new BufferedInputStream(url.openStream());
		int readByte;
		List<Byte> result = new ArrayList<>();
		try {
			while ((readByte = in.read()) != -1) {
				result.add((byte)readByte);
			}
		} finally {
			in.close();
		}
		int size = result.size();
		byte[] array = new byte[size];
		for (int i=0; i < size; i++) {
			array[i] = result.get(i);
		}
		return array;
	}
	
	/**
	 * Reads the content of a URL into a UTF-8 String.
	 * @param address the url to read.
	 * @return the content of this url
	 * @throws IOException if the url is invalid or it can't be reached
	 */
	public static String readStringFromURL(String address) throws IOException {
		// The bytes are decoded as UTF-8 whatever charset the server declares.
		return new String(readFromURL(address), "UTF-8");
	}
	
	/**
	 * Checks if a given port is valid.
	 * A port is valid if it is a number between 0 (incl.) and 2^16-1 (incl.) 
	 * @param port the port to check
	 * @return if it is a actually a possible port number
	 */
	public static boolean isLegalPort(int port) {
		// Both bounds are inclusive: 0 and 65535 pass, -1 and 65536 fail.
		if (port < 0)
			return false;
		if (port > 65535)
			return false;
		return true;
	}

	/**
	 * Calls the given address and reads the response as a document.
	 * A leading "https://" or "http://" selects the protocol; the part up to the first "/" is used as the address,
	 * the rest as the request.
	 * @param callTarget the address to call
	 * @return the document read from the response
	 * @throws RequestProcessingException if the call could not be processed
	 */
	public static Document readJSONFromHttp(String callTarget) throws RequestProcessingException {
		HttpRequestClientConfig config = new HttpRequestClientConfig();
		if (callTarget.toLowerCase().startsWith("https://")) {
			config.callHttps = true;
			callTarget = callTarget.substring(8);
		} else if (callTarget.toLowerCase().startsWith("http://")) {
			config.callHttps = false;
			callTarget = callTarget.substring(7);
		}
		config.address = StringToolkit.cutToFirst(callTarget, "/");
		// Each call builds its own client, so nothing is pooled between calls.
		HttpRequestClient client = new HttpRequestClient(config);
		Request r = new Request(StringToolkit.cutAfterFirst(callTarget, "/"));
		return client.process(r);
	}
	
	/**
	 * ImageIO.read returns null when no installed reader understands the data.
	 */
	public static Image readImageFromHttp(String call) throws IOException {
		URL urlObject = new URL(call); 
		Image image= ImageIO.read(urlObject);
		return image;
	}
	
}
