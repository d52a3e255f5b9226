/*
 * Builds one inline keyboard button document: the label under "text", plus an entry keyed by the
 * button type whose value depends on that type.
 */
package de.valnelio.yogsothothcommunication.telegram.message;

import de.valnelio.azatothbasic.document.CustomDocument;

public class TelegramInlineKeyboardButton extends CustomDocument {

	private static final long serialVersionUID = 6661752031921001925L;

	private static final String KEY_LABEL = "text";
	
	/**
	 * Defaults to a callback button that carries the given string as its callback data.
	 */
	public TelegramInlineKeyboardButton(String label, String callback) {
		this(label, TelegramInlineButtonType.CALLBACK, callback);
	}
	
	public TelegramInlineKeyboardButton(String label, TelegramInlineButtonType type, String content) {
		super();
		this.put(KEY_LABEL, label);
		switch(type) {
			case CALLBACK: 
				// callback data is limited to 64 bytes
				byte[] encodeCallback = content.getBytes();
				// Trims one character at a time until the default-charset encoding fits in 64
				// bytes; a 70-byte ASCII string loses its last 6 characters.
				while(encodeCallback.length > 64) {
					content = content.substring(0, content.length() - 1);
					encodeCallback = content.getBytes();
				}
				this.put(type.getKey(), content);
				break;
			// Game buttons store nothing beyond the label.
			case CALLBACK_GAME:
				break;
			case PAY:
				// Pay buttons store true and ignore content.
				this.put(type.getKey(), true);
				break;
			default: this.put(type.getKey(), content);
		}
	}
	
}
