/*
 * Callback contract that receives a string payload paired with a key.
 */
package de.valnelio.azatothbasic.tools.network;

public interface NetworkStringListener {

	void receive(String key, String data);
}
