/*
 * Exception carrying the numeric ID of a user reported as spamming, readable through getUserID().
 */
package de.valnelio.yogsothothcommunication.telegram.exceptions;

import de.valnelio.azatothbasic.exceptions.BasicException;

public class TelegramSpamException extends BasicException {
	
	private static final long serialVersionUID = 8785930284612202026L;
	
	private long userID;
	
	public TelegramSpamException(long userID) {
		// The message is the ID followed by " spammed.", e.g. ID 42 gives "42 spammed.".
		super(userID + " spammed.");
		this.userID = userID;
	}
	
	public long getUserID() {
		return this.userID;
	}
	
}
