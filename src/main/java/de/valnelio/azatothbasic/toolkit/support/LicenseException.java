package de.valnelio.azatothbasic.toolkit.support;

import de.valnelio.azatothbasic.exceptions.BasicException;

/**
 * This exception is thrown when a required license for some internal library is
 * missing.
 * 
 * 
 */
public class LicenseException extends BasicException {

	private static final long serialVersionUID = -1322511929111121369L;

	private String systemId;

	/**
	 * Stored as passed in. Only the system id goes into the message.
	 */
	private long expired;

	/**
	 * Constructs a new license exception with the defined params.
	 * 
	 * @param systemId The system id for which no license has been found.
	 * @param expired  The timestamp of license expiration.
	 */
	public LicenseException(String systemId, long expired) {
		// The message names the system id but not the expiry.
		super("No license for " + systemId + ".");
		this.expired = expired;
		this.systemId = systemId;
	}

	public long getExpired() {
		return expired;
	}

	public String getSystemId() {
		return systemId;
	}

}
