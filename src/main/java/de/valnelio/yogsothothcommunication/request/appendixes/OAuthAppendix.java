/*
 * Holds the credentials and realm choice for an OAuth 1.0 signing step that a request client
 * applies before it sends a call. There are two pairs of constructors. The strategy-based pair
 * accepts every realm strategy except EXPLICIT_REALM and leaves the explicit realm null. The
 * realm-string pair always sets EXPLICIT_REALM and stores the given realm. In both pairs the
 * five-argument form defaults the signature method to HMAC-SHA1. Values are only read back through
 * getters; nothing changes after construction.
 */
package de.valnelio.yogsothothcommunication.request.appendixes;

import de.valnelio.yogsothothcommunication.request.appendixes.support.OAuthRealmStrategy;

/**
 * An oauth appendix which carries credentials for a basic full-flow.
 */
public class OAuthAppendix implements Appendix {

	private static final String OAUTH_VERSION = "1.0";

	private OAuthRealmStrategy realmStrategy;

	private String explicitRealm;

	private String consumerKey;

	private String consumerSecret;

	private String token;

	private String tokenSecret;

	private String signatureMethod;

	public String getOAuthVersion() {
		return OAUTH_VERSION;
	}

	public OAuthRealmStrategy getRealmStrategy() {
		return this.realmStrategy;
	}

	public String getExplicitRealm() {
		return this.explicitRealm;
	}

	public String getConsumerKey() {
		return this.consumerKey;
	}

	public String getConsumerSecret() {
		return this.consumerSecret;
	}

	public String getToken() {
		return this.token;
	}

	public String getTokenSecret() {
		return this.tokenSecret;
	}

	public String getSignatureMethod() {
		return this.signatureMethod;
	}

	public OAuthAppendix(OAuthRealmStrategy realmStrategy, String consumerKey, String consumerSecret, String token,
			String tokenSecret, String signatureMethod) {
		// Rejected because this path never stores a realm string, so an EXPLICIT_REALM appendix
		// built here would carry a null explicit realm.
		if (realmStrategy == OAuthRealmStrategy.EXPLICIT_REALM) {
			throw new IllegalArgumentException("If you want to set an explicit realm, call the according constructor.");
		}
		this.realmStrategy = realmStrategy;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.signatureMethod = signatureMethod;
	}

	public OAuthAppendix(OAuthRealmStrategy realmStrategy, String consumerKey, String consumerSecret, String token,
			String tokenSecret) {
		this(realmStrategy, consumerKey, consumerSecret, token, tokenSecret, "HMAC-SHA1");
	}

	/**
	 * The strategy is forced here, so any realm string, null included, is paired with
	 * EXPLICIT_REALM.
	 */
	public OAuthAppendix(String realm, String consumerKey, String consumerSecret, String token, String tokenSecret,
			String signatureMethod) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.signatureMethod = signatureMethod;
		this.realmStrategy = OAuthRealmStrategy.EXPLICIT_REALM;
		this.explicitRealm = realm;
	}

	public OAuthAppendix(String realm, String consumerKey, String consumerSecret, String token, String tokenSecret) {
		this(realm, consumerKey, consumerSecret, token, tokenSecret, "HMAC-SHA1");
	}

	@Override
	public boolean exceptionIfUnknown() {
		// Always true, so a client that has no executor for this type rejects the request instead
		// of skipping the appendix.
		return true;
	}

}
