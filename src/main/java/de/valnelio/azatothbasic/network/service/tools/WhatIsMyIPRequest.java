/*
 * Empty serializable marker; TCPIPServiceRequestHandler answers it itself with a WhatIsMyIPAnswer.
 */
package de.valnelio.azatothbasic.network.service.tools;

import java.io.Serializable;

public class WhatIsMyIPRequest implements Serializable {
	private static final long serialVersionUID = 6512088659925417525L;
}
