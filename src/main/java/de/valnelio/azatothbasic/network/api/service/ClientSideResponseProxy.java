/*
 * Client-side ResponseProxy that registers itself as a listener on the given client when
 * constructed; receive is inherited, and a disconnect stops waiting, so getResponse then returns
 * null if no matching answer arrived.
 */
package de.valnelio.azatothbasic.network.api.service;

import de.valnelio.azatothbasic.network.api.Client;
import de.valnelio.azatothbasic.network.api.ClientSideNetworkListener;

public class ClientSideResponseProxy extends ResponseProxy implements ClientSideNetworkListener {
	private Client client;
	
	public ClientSideResponseProxy(Client client, String id) {
		super(id);
		this.client = client;
		client.addListener(this);
	}
	
	
	@Override
	public void connected() {
		// we dont care about this information.
	}
	
	
	@Override
	public void disconnected() {
		this.stopWaiting();
	}
	
	
	@Override
	protected void stopListeners() {
		client.removeListener(this);
	}
	
}
