/*
 * Message contract: an implementation receives the bot, command code, data document and chat ID,
 * and returns nothing.
 */
package de.valnelio.yogsothothcommunication.telegram.interfaces;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.yogsothothcommunication.telegram.TelegramBot;

public interface TelegramMessageListener {
	
	public void proceedMessage(TelegramBot bot, String commandCode, Document data, long chatID);
	
}
