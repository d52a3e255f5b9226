/*
 * Serializable reply to a WhatIsMyIPRequest, holding the remote address the request handler saw on
 * the incoming socket.
 */
package de.valnelio.azatothbasic.network.service.tools;

import java.io.Serializable;
import java.net.InetAddress;

public class WhatIsMyIPAnswer implements Serializable {
	private static final long serialVersionUID = 5608594793547356908L;
	private InetAddress address;
	
	
	public WhatIsMyIPAnswer(InetAddress address) {
		this.address = address;
	}
	
	
	public InetAddress getAddress() {
		return this.address;
	}
	
}
