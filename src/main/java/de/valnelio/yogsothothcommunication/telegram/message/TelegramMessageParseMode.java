/*
 * Parse modes with the code sent as parse_mode; PLAIN carries null, and TelegramMessage leaves the
 * key out for it.
 */
package de.valnelio.yogsothothcommunication.telegram.message;

public enum TelegramMessageParseMode {
	
	PLAIN(null),
	HTML("html"),
	MARKDOWN("Markdown");
	
	private String code;
	
	private TelegramMessageParseMode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
}
