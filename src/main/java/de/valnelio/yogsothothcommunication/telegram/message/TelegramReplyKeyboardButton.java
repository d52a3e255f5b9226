/*
 * One reply keyboard button document: the label under "text", with optional request_contact and
 * request_location flags that are put as true when enabled and removed when disabled.
 */
package de.valnelio.yogsothothcommunication.telegram.message;

import de.valnelio.azatothbasic.document.CustomDocument;

public class TelegramReplyKeyboardButton extends CustomDocument {
	
	private static final long serialVersionUID = 6661752031921001925L;
	
	private static final String KEY_LABEL = "text";
	private static final String KEY_REQUEST_CONTACT = "request_contact";
	private static final String KEY_REQUEST_LOCATION = "request_location";

	public TelegramReplyKeyboardButton(String label) {
		super();
		this.put(KEY_LABEL, label);
	}
	
	public void setRequestContact(boolean flag) {
		if(flag) {
			this.put(KEY_REQUEST_CONTACT, true);
		} else {
			this.remove(KEY_REQUEST_CONTACT);
		}
	}
	
	public void setRequestLocation(boolean flag) {
		if(flag) {
			this.put(KEY_REQUEST_LOCATION, true);
		} else {
			this.remove(KEY_REQUEST_LOCATION);
		}
	}
	
}
