/*
 * Exception recording which command failed, the payload document sent with it and the underlying
 * throwable, each readable through its own getter. The message is the command followed by "
 * failed.", e.g. "sendMessage failed.".
 */
package de.valnelio.yogsothothcommunication.telegram.exceptions;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.exceptions.BasicException;

public class TelegramCommunicationException extends BasicException {
	
	private static final long serialVersionUID = 8634333794294509344L;
	
	private String command;
	private Document payload;
	/**
	 * Held in its own field and not passed to the superclass constructor, so read it through
	 * getInner().
	 */
	private Throwable inner;
	
	public TelegramCommunicationException(String command, Document payload, Throwable inner) {
		super(command + " failed.");
		this.command = command;
		this.inner = inner;
		this.payload = payload;
	}
	
	public String getCommand() {
		return this.command;
	}
	
	public Document getPayload() {
		return this.payload;
	}
	
	public Throwable getInner() {
		return this.inner;
	}
	
}
