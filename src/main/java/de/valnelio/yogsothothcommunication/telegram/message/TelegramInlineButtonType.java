/*
 * Maps each inline button kind to the parameter key under which its content is stored.
 * TelegramInlineKeyboardButton writes the button's content under getKey().
 */
package de.valnelio.yogsothothcommunication.telegram.message;

public enum TelegramInlineButtonType { 
	
	URL("url"),
	CALLBACK("callback_data"),
	SWITCH_INLINE("switch_inline_query"),
	SWTICH_INLINE_CURRENT("switch_inline_query_current_chat"),
	CALLBACK_GAME("callback_game"),
	PAY("pay");
	
	private String key;
	
	private TelegramInlineButtonType(String key) {
		this.key = key;
	}
	
	public String getKey() { return this.key; }
	
}
