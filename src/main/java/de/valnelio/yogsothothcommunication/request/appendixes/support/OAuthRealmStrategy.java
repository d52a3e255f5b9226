/*
 * Choices for where an OAuth realm value comes from; EXPLICIT_REALM pairs with a realm string
 * given to OAuthAppendix.
 */
package de.valnelio.yogsothothcommunication.request.appendixes.support;

public enum OAuthRealmStrategy {

    NO_REALM, DOMAIN_AS_REALM, URL_AS_REALM, URL_AND_PARAMETERS_AS_REALM, EXPLICIT_REALM;
}
