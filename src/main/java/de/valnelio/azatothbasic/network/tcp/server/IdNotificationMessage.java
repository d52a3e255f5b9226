package de.valnelio.azatothbasic.network.tcp.server;

import java.io.Serializable;

/**
 * This message is used to inform the server about this clients id, so the server knows
 * to which client it is connected.
 *
 */
public class IdNotificationMessage implements Serializable {

	private static final long serialVersionUID = -8058957308544199462L;

	private String id;

	public IdNotificationMessage(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}
}
