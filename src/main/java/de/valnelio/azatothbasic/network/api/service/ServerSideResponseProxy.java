/*
 * Server-side ResponseProxy bound to one client id: it listens on the server from construction,
 * passes on only messages whose source is that client, and stops waiting when that client
 * disconnects or the server stops, leaving the response null in those cases.
 */
package de.valnelio.azatothbasic.network.api.service;

import de.valnelio.azatothbasic.network.api.NetworkMessage;
import de.valnelio.azatothbasic.network.api.Server;
import de.valnelio.azatothbasic.network.api.ServerSideNetworkListener;

public class ServerSideResponseProxy extends ResponseProxy implements ServerSideNetworkListener {
	private Server server;
	private String clientId;
	
	public ServerSideResponseProxy(Server server, String id, String associatedClientId) {
		super(id);
		this.server = server;
		this.clientId = associatedClientId;
		server.addListener(this);
	}
	
	
	@Override
	public void receive(NetworkMessage msg) {
		if(msg.getSource().equals(clientId)) {
			super.receive(msg);
		}
	}
	
	
	@Override
	public void connected(String id) {
		// we dont care
	}
	
	
	@Override
	public void disconnected(String id) {
		if(id.equals(this.clientId)) {
			this.stopWaiting();
		}
	}
	
	
	@Override
	public void started() {
		// we dont care
	}
	
	
	@Override
	public void stopped() {
		this.stopWaiting();
	}
	
	
	@Override
	protected void stopListeners() {
		server.removeListener(this);
	}
	
}
