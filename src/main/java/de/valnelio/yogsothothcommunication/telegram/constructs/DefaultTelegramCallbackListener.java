/*
 * Supplies one shared TelegramCallbackListener that ignores every callback argument and answers
 * each callback with a new, empty SimpleDocument.
 */
package de.valnelio.yogsothothcommunication.telegram.constructs;

import de.valnelio.azatothbasic.document.Document;
import de.valnelio.azatothbasic.implementations.document.SimpleDocument;
import de.valnelio.yogsothothcommunication.telegram.TelegramBot;
import de.valnelio.yogsothothcommunication.telegram.interfaces.TelegramCallbackListener;

/**
 * The default implementation of a TelegramCallbackListener. Does nothing.
 */
public class DefaultTelegramCallbackListener implements TelegramCallbackListener {

	/**
	 * Intern static instance.
	 */
	private static DefaultTelegramCallbackListener instance = new DefaultTelegramCallbackListener();
	
	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static DefaultTelegramCallbackListener getInstance() {
		// Returns the single instance created when the class loads; the class holds no fields
		// besides it, so every caller shares it.
		return instance;
	}
	
	@Override
	public Document proceedCallback(TelegramBot source, String callbackData, Document user, long originalChatID, long originalMessageID) {
		// A new document is built on each call, so a caller that changes one result never affects
		// another.
		return new SimpleDocument();
	}
	
}
