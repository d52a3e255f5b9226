package de.valnelio.azatothbasic.network.tcp.server;

import java.io.Serializable;

/**
 * Message used to inform the client about why it was kicked in the last moment.
 *
 */
public class KickReasonMessage implements Serializable {

	private static final long serialVersionUID = 6725211344223208389L;

	private String reason;

	public KickReasonMessage(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
