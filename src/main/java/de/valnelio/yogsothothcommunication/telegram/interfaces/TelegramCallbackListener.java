/*
 * Callback contract: an implementation receives the bot, action code, data document, chat ID and
 * callback ID, and returns a Document.
 */
package de.valnelio.yogsothothcommunication.telegram.interfaces;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.yogsothothcommunication.telegram.TelegramBot;

public interface TelegramCallbackListener {
	
	public Document proceedCallback(TelegramBot bot, String actionCode, Document data, long chatID, long callbackID);
	
}
