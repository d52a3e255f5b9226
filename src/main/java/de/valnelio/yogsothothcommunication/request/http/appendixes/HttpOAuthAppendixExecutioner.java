/*
 * Signs one HTTP call with an OAuth 1.0-style Authorization header built from an OAuthAppendix and
 * the request's action. workCall must run first: it records the call URL, a timestamp and a nonce
 * in instance fields. workConnection then reads those fields. It strips the query from the URL and
 * signs a base string made of the action, the bare URL and the sorted query plus oauth parameters.
 * It adds the header to the connection. Because that state is kept per instance, each executioner
 * belongs to a single request.
 */
package de.valnelio.yogsothothcommunication.request.http.appendixes;

import de.valnelio.azatothbasic.log.Logger;
import de.valnelio.azatothbasic.log.LoggerFactory;
import de.valnelio.azatothbasic.toolkit.ByteToolkit;
import de.valnelio.azatothbasic.toolkit.ListToolkit;
import de.valnelio.azatothbasic.toolkit.StringToolkit;
import de.valnelio.azatothbasic.toolkit.TimeToolkit;
import de.valnelio.azatothbasic.tools.ExecutionTiming;
import de.valnelio.azatothbasic.tools.Pair;
import de.valnelio.yogsothothcommunication.request.StringRequest;
import de.valnelio.yogsothothcommunication.request.appendixes.OAuthAppendix;
import de.valnelio.yogsothothcommunication.request.appendixes.support.AppendixExecutionException;
import de.valnelio.yogsothothcommunication.request.http.HttpToolkit;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs http calls with an OAuth authorization header.
 * The query parameters of the call are included in the signature.
 * 
 *
 */
public class HttpOAuthAppendixExecutioner extends HttpAppendixExecutioner {

	private static Logger log = LoggerFactory.getLogger(HttpOAuthAppendixExecutioner.class);
	
	/**
	 * Source of keys, secrets, token, signature method, version and realm strategy; read on every
	 * workConnection.
	 */
	private OAuthAppendix appendix;
	private StringRequest request;
	/**
	 * Set by workCall; workConnection would fail on null if it were called before workCall.
	 */
	private String originalCall;
	/**
	 * Seconds, because the value from TimeToolkit.now() is divided by 1000; the same value is both
	 * signed and sent in the header.
	 */
	private String timestamp;
	private String nonce;
	
	/**
	 * Creates a new OAuth-Principle for the given appendix and request
	 * @param appendix the appendix this runner represents
	 * @param request the request to handle
	 */
	public HttpOAuthAppendixExecutioner(OAuthAppendix appendix, StringRequest request) {
		this.appendix = appendix;
		this.request = request;
	}
	
	/**
	 * EARLY, so the call URL, timestamp and nonce are captured before workConnection needs them.
	 */
	@Override
	public ExecutionTiming getTiming() {
		return ExecutionTiming.EARLY;
	}
	
	@Override
	public String workCall(String call) throws AppendixExecutionException {
		originalCall = call;
		timestamp = (TimeToolkit.now()/1000) + "";
		// Hyphens are removed, so the nonce goes into the quoted header value without them.
		nonce = StringToolkit.generateRandomID().replace("-", "");
		return call;
	}
	
	@Override
	public void workConnection(HttpURLConnection connection) throws AppendixExecutionException {
		//1. Remove all existing parameters
		String url = originalCall;
		int parameterStart = url.indexOf("?");
		if (parameterStart > 0) {
			url = url.substring(0, parameterStart);
		}
		
		//2. Establish the realm
		String realm;
		switch (appendix.getRealmStrategy()) {
			case DOMAIN_AS_REALM:
				String domain = originalCall;
				if (domain.toLowerCase().startsWith("http://")) {
					domain = domain.substring(7);
				} else if (domain.toLowerCase().startsWith("https://")) {
					domain = domain.substring(8);
				}
				int localAddressStart = domain.indexOf("/");
				if (localAddressStart > 0) {
					domain = domain.substring(0, localAddressStart);
				}
				realm = domain;
				break;
			case URL_AS_REALM:
				realm = url;
				break;
			case URL_AND_PARAMETERS_AS_REALM:
				realm = originalCall;
				break;
			case EXPLICIT_REALM:
				realm = appendix.getExplicitRealm();
				break;
			// Any other strategy, such as NO_REALM in the test, leaves realm null, so no realm
			// entry is written to the header.
			default:
				realm = null;
				break;
		}
		
		//3. Generate the oauth parameters
		List<Pair<String, String>> parameters = new ArrayList<>();
		parameters.add(new Pair<>("oauth_consumer_key", appendix.getConsumerKey()));
		parameters.add(new Pair<>("oauth_token", appendix.getToken()));
		parameters.add(new Pair<>("oauth_nonce", nonce));
		parameters.add(new Pair<>("oauth_timestamp", timestamp));
		parameters.add(new Pair<>("oauth_signature_method", appendix.getSignatureMethod()));
		parameters.add(new Pair<>("oauth_version", appendix.getOAuthVersion()));
		
		//4. Generate signing-base
		//4.1 fixed base string
		String baseString = request.getAction() + "&";
		//4.2 URL WITHOUT PARAMETER (!!)
		baseString += encode(url);
		//4.3 parameters and attached parameters, ordered by key
		String parameterSection = StringToolkit.cutAfterFirst(originalCall, "?");
		// A HashMap loses order, so keys are sorted below. A repeated query key keeps its last
		// value, and an oauth parameter of the same name replaces the query value.
		Map<String, String> signingParameterMap = new HashMap<>();
		for (String element : parameterSection.split("&")) {
			String key = StringToolkit.cutToFirst(element, "=");
			String value = StringToolkit.cutAfterFirst(element, "=");
			signingParameterMap.put(key, value);
		}
		for (Pair<String, String> p : parameters) {
			signingParameterMap.put(p.getFirst(), p.getSecond());
		}
		List<String> signingParameters = new ArrayList<>();
		for (String key : signingParameterMap.keySet().stream().sorted().collect(Collectors.toList())) {
			String value = signingParameterMap.get(key);
			// Empty keys are dropped, but an empty value is kept: the test expects "a=" to be
			// signed.
			if (key != null && !key.isEmpty() && value != null) {
				// The joined parameter string is encoded as a whole, so "=" appears as "%3D" and
				// the joining "&" as "%26".
				signingParameters.add(key + "=" + value);
			}
		}
		// The sorted pairs are joined by "&" and then encoded as one string, as the base string
		// format requires.
		baseString += "&" + encode(ListToolkit.convertToString(signingParameters, "&"));
		
		//5. Get signing key
		String signingKey = encode(appendix.getConsumerSecret()) + "&" + encode(appendix.getTokenSecret());
		
		//6. Apply realm
		if (realm != null) {
			// Inserted only after the base string is complete, so the realm appears first in the
			// header but is never signed.
			parameters.add(0, new Pair<>("realm", realm));
		}
		
		//7. Generate signing hash
		String signature;
		try {
			String macAlgorithm = appendix.getSignatureMethod();
			// Turns the OAuth method name into the JCA name, for example "HMAC-SHA1" into
			// "HmacSHA1".
			macAlgorithm = macAlgorithm.replace("MAC-SHA", "macSHA");
			Mac mac = Mac.getInstance(macAlgorithm);
			// The key is "consumerSecret&tokenSecret", each part encoded, for example
			// "secret&tokensecret".
			SecretKeySpec secret = new SecretKeySpec(signingKey.getBytes(), mac.getAlgorithm());
			mac.init(secret);
			byte[] digest = mac.doFinal(baseString.getBytes());
			signature = ByteToolkit.encode(digest);
		} catch (Exception e) {
			// Any failure (an unknown algorithm, an invalid key) is wrapped so the caller sees one
			// appendix error.
			throw new AppendixExecutionException("OAuth application magic failed.", appendix, e);
		}
		
		//8. Generate actual parameter string
		List<String> headerStrings = new ArrayList<>();
		for (Pair<String, String> p : parameters) {
			headerStrings.add(p.getFirst() + "=\"" + p.getSecond() + "\"");
		}
		// The signature goes last, after all parameters that were signed, and after the realm,
		// which was not.
		headerStrings.add("oauth_signature=\"" + signature + "\"");
		String authorizationHeader = "OAuth " + ListToolkit.convertToString(headerStrings, ", ");
		log.debug("Authorization header for call on {}:\t\n{}\t\nSigning base string: {}", originalCall, authorizationHeader.replace(", ", ",\n"), baseString);
		
		//9. Modify connection
		connection.addRequestProperty("Authorization", authorizationHeader);
	}

	/**
	 * Wraps encodeForURL so that the charset failure becomes an appendix error carrying this
	 * appendix.
	 */
	private String encode(String toEncode) throws AppendixExecutionException {
		try {
			return HttpToolkit.encodeForURL(toEncode);
		} catch (UnsupportedEncodingException e) {
			log.warn("Could not encode {} for the url.", toEncode);
			throw new AppendixExecutionException("Could not encode " + toEncode + " for the url.", appendix, e);
		}
	}
	
}
